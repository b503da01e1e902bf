/*
 * Locks an activity into kiosk use in stages. enableKioskMode always applies immersive, screen-on
 * window state. Only when the app is device owner does it go on to pin the task, add user
 * restrictions, disable the keyguard and status bar, and register the activity as the persistent
 * home screen. The policy manager and the admin component are created lazily on first use. Each
 * device-owner step catches its own failures, so one refused call does not stop the rest.
 */
package app.runtime;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kiosk hardening manager.
 *
 * Lockdown levels:
 *   1. Immersive mode — system bars hidden, screen kept on (always active)
 *   2. Screen pinning — fallback when the Device Owner lock task fails
 *   3. Device Owner — lock task mode, user restrictions, keyguard and status bar
 *      disabled, set as preferred launcher
 */
public final class KioskManager {
   private static final String TAG = "KioskManager";

   // ══ State ═══════════════════════════════════════════════════════════════
   public boolean kioskActive;
   /**
    * Set to 1, 2 or 3 by enableKioskMode; it is 0 before the first call.
    */
   public int kioskLevel;
   public final Context context;

   // ══ Lazy ════════════════════════════════════════════════════════════════
   public final kotlin.Lazy devicePolicyManagerLazy;
   public final kotlin.Lazy adminComponentLazy;

   public KioskManager(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      // Neither lookup runs here; both resolve on the first call to getDevicePolicyManager or
      // getAdminComponent.
      devicePolicyManagerLazy = kotlin.LazyKt.lazy(new DeviceAdminLookup(this, 1));
      adminComponentLazy = kotlin.LazyKt.lazy(new DeviceAdminLookup(this, 0));
   }

   // ══ Immersive mode ══════════════════════════════════════════════════════
   public static void applyImmersiveMode(android.app.Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      // On Android 11 and later the insets controller hides the bars and the cutout, and a swipe
      // reveals them for a moment. A null controller skips that step, but the decor still stops
      // fitting system windows.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowInsetsController insetsController = activity.getWindow().getInsetsController();
         if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
         }
         activity.getWindow().setDecorFitsSystemWindows(false);
      } else {
         // hide navigation + fullscreen, stable layout, immersive sticky
         activity.getWindow().getDecorView().setSystemUiVisibility(5894);
      }
   }

   public final ComponentName getAdminComponent() {
      return (ComponentName) adminComponentLazy.getValue();
   }

   public final DevicePolicyManager getDevicePolicyManager() {
      return (DevicePolicyManager) devicePolicyManagerLazy.getValue();
   }

   // ══ Full kiosk setup (LOCK_TASK MODE) ═══════════════════════════════════
   public final void enableKioskMode(android.app.Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      // This guard makes repeated calls no-ops. The flag is set before any step and is never
      // cleared in this class, so calling again does not retry a failed attempt.
      if (kioskActive) {
         return;
      }
      kioskActive = true;

      // ── Level 1: Immersive Mode (always) ──
      applyImmersiveMode(activity);
      // keep screen on, show when locked, turn screen on, dismiss keyguard
      activity.getWindow().addFlags(6815872);
      kioskLevel = 1;
      Log.i(TAG, "Level 1: Immersive + screen-on");

      boolean deviceOwner;
      try {
         // Any exception from the policy lookup counts as not device owner, which leaves the
         // manager at level 1.
         deviceOwner = getDevicePolicyManager().isDeviceOwnerApp(context.getPackageName());
      } catch (Exception e) {
         deviceOwner = false;
      }

      String levelMessage;
      if (deviceOwner) {
         // ── Level 3: Device Owner Lock Task Mode ──
         try {
            // Allow-listing this package before startLockTask lets lock task begin without the
            // confirmation prompt that plain screen pinning shows.
            getDevicePolicyManager().setLockTaskPackages(getAdminComponent(), new String[]{context.getPackageName()});
            activity.startLockTask();
            Log.i(TAG, "Device Owner lock task started (silent)");
         } catch (Exception e) {
            Log.w(TAG, "Device Owner lock task failed, falling back to screen pinning", e);
            // ── Level 2: Screen pinning ──
            try {
               // Tried again without relying on the allow-list. If this also fails, the method
               // still goes on to the restrictions below.
               activity.startLockTask();
               kioskLevel = 2;
               Log.i(TAG, "Level 2: Screen pinning activated");
            } catch (Exception e1) {
               Log.w(TAG, "Screen pinning not available: " + e1.getMessage());
            }
         }

         // ── Device Owner Restrictions ──
         try {
            // These are the string keys of UserManager restrictions, and each one is added in its
            // own try below.
            String[] restrictions = {"no_factory_reset", "no_safe_boot", "no_add_user", "no_physical_media",
                  "no_usb_file_transfer", "no_install_apps", "no_uninstall_apps", "no_modify_accounts",
                  "no_config_wifi", "no_config_bluetooth", "no_debugging_features", "no_adjust_volume"};
            for (String restriction : restrictions) {
               try {
                  getDevicePolicyManager().addUserRestriction(getAdminComponent(), restriction);
               } catch (Exception e) {
                  // a single unsupported restriction does not stop the rest
               }
            }
            // Unlike the loop above, a failure here or in the next two calls skips whatever
            // follows and lands in the outer catch.
            getDevicePolicyManager().setKeyguardDisabled(getAdminComponent(), true);
            getDevicePolicyManager().setStatusBarDisabled(getAdminComponent(), true);
            // Lock task features (API 28 and later): none, so home, recents, notifications and the
            // power menu stay blocked while pinned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               getDevicePolicyManager().setLockTaskFeatures(getAdminComponent(), DevicePolicyManager.LOCK_TASK_FEATURE_NONE);
            }
            Log.i(TAG, "Device Owner restrictions applied");
         } catch (Exception e) {
            Log.w(TAG, "Some Device Owner restrictions failed: " + e.getMessage());
         }

         // ── Set as Launcher ──
         boolean ownerForLauncher;
         try {
            // Device-owner status is read again rather than reusing the earlier result, so this
            // check must also pass to reach the launcher step.
            ownerForLauncher = getDevicePolicyManager().isDeviceOwnerApp(context.getPackageName());
         } catch (Exception e) {
            ownerForLauncher = false;
         }
         if (ownerForLauncher) {
            try {
               IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
               filter.addCategory("android.intent.category.HOME");
               filter.addCategory("android.intent.category.DEFAULT");
               // The home activity is the class of the activity passed in, so HOME intents resolve
               // to it persistently.
               ComponentName launcher = new ComponentName(context, activity.getClass());
               getDevicePolicyManager().addPersistentPreferredActivity(getAdminComponent(), filter, launcher);
               Log.i(TAG, "Set as preferred launcher");
            } catch (Exception e) {
               Log.w(TAG, "Launcher hijack failed: " + e.getMessage());
            }
         }

         // Every step above catches its own exceptions, so any device owner ends at level 3.
         kioskLevel = 3;
         levelMessage = "Level 3: Device Owner kiosk \u2014 fully locked";
      } else {
         levelMessage = "Not Device Owner \u2014 staying at Level 1 (immersive only)";
      }
      Log.i(TAG, levelMessage);
      Log.i(TAG, "Kiosk mode active at level " + kioskLevel);
   }
}
