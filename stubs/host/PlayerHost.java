package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.mellatia.native_player.receiver.AdminReceiver;
import backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: Robolectric's Android runs the app, and this class does the
 * system's part around it. The application is created first, then the launcher activity from its
 * launcher intent, or the device boots; each activity or service the app starts is started, a
 * finished activity is destroyed, due alarms fire, and the clock moves with real time. An intent
 * that no activity of the app resolves is the system's: it is printed. The device's video decoder
 * (below), display surfaces, PDF renderer and installer are stand-ins ({@link DisplaySurfaceView},
 * {@link ShadowPdfRenderer}, {@link ShadowInstallSession}). Not part of the test run: the README's
 * start command runs {@link #run()}; tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land",
    shadows = {DisplaySurfaceView.class, ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, ShadowInstallSession.class})
public final class PlayerHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();

    /**
     * The device is on a network that reaches the internet, as the player's screens are, its clock
     * is set, its display draws a frame each time the clock passes a frame interval, and alarms fire
     * when the clock reaches them.
     */
    public PlayerHost() {
        ShadowChoreographer.setPaused(true);
        ShadowAlarmManager.setAutoSchedule(true);
        // The device's clock starts at this machine's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The device's H.264 video decoder: frames up to 1920x1080 of the Baseline, Main and High
        // profiles up to level 5.2, samples up to 1 MB. It copies each sample to its output
        // unchanged: the frames reach the display surface (DisplaySurfaceView) undecoded, which is
        // enough for the player to run its clock. No audio decoder: without one the player leaves
        // a clip's audio track out.
        int[] profiles = {CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh};
        CodecProfileLevel[] levels = new CodecProfileLevel[profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            levels[i] = new CodecProfileLevel();
            levels[i].profile = profiles[i];
            levels[i].level = CodecProfileLevel.AVCLevel52;
        }
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
            .setIsHardwareAccelerated(true).setCapabilities(CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                .setProfileLevels(levels).setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
            .build());
        ShadowMediaCodec.addDecoder("host.avc.decoder", new CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** Starts the launcher activity as the launcher would. */
    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
    }

    /** Boots the device: the app gets BOOT_COMPLETED. */
    public void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
    }

    /** Makes the app's AdminReceiver the device owner, as on a provisioned screen. */
    public void makeDeviceOwner() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(app, AdminReceiver.class));
    }

    /** Shuts the device down: each activity and service is destroyed, so that none runs on. */
    public void shutdown() {
        for (ActivityController<? extends Activity> controller : activities) controller.pause().stop().destroy();
        activities.clear();
        services.forEach(Service::onDestroy);
        services.clear();
    }

    /** Moves the clock by ms, in steps of 50 ms that each give other threads 50 ms of real time. */
    public void runFor(long ms) {
        for (long t = 0; t < ms; t += 50) step(50, 50);
    }

    /** Runs until done() holds, with the clock 10 times faster than real time; fails after limitMs of clock. */
    public void runUntil(BooleanSupplier done, long limitMs) {
        for (long t = 0; !done.getAsBoolean(); t += 50) {
            if (t > limitMs) throw new AssertionError("not reached within " + limitMs + " ms");
            step(50, 5);
        }
    }

    /** The activity in front, or null. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Writes what the screen shows now to a PNG file. */
    public void screenshot(File file) throws IOException {
        View screen = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The commands that the device's su stand-in (stubs/bin/su) recorded. It fails unless that
     * stand-in is the first su on PATH, so that no caller runs this machine's su.
     */
    public static List<String> suCommands() throws IOException {
        File su = Arrays.stream(System.getenv("PATH").split(File.pathSeparator)).map(dir -> new File(dir, "su"))
            .filter(File::canExecute).findFirst().orElseThrow(() -> new AssertionError("no su on PATH"));
        if (!su.getCanonicalFile().equals(new File("stubs/bin/su").getCanonicalFile())) {
            throw new AssertionError("the first su on PATH is " + su + ", not the stand-in");
        }
        String tmp = System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
        File log = new File(System.getenv("SU_STANDIN_LOG") != null ? System.getenv("SU_STANDIN_LOG") : tmp + "/su-standin.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
    }

    private void step(long clockMs, long realMs) {
        try {
            Thread.sleep(realMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
        } catch (NullPointerException e) {
            // An activity's recreate() runs inside the looper, where Robolectric cannot give the new
            // window focus; the recreated activity runs on without it.
            if (Arrays.stream(e.getStackTrace()).noneMatch(f -> f.getMethodName().equals("recreate"))) throw e;
        }
        ShadowApplication shadow = shadowOf(app);
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) start(next);
        for (Intent next; (next = shadow.getNextStartedService()) != null; ) startService(next);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("PlayerHost: system intent, not the app's: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) activities.forEach(running -> running.get().finish());
            if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                if (running.getClass() == type) {
                    running.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The start command: the backend stand-in on its port (backend.port, else 54321) serving
     * backend.assets, the app run for host.seconds (else 60) with its log on the console, then the
     * screen written to host.png (else target/screen.png). host.deviceOwner=true makes the app the
     * device owner; host.boot=true starts it from the device's boot instead of the launcher.
     */
    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        int port = Integer.getInteger("backend.port", 54321);
        BackendStandIn backend = BackendStandIn.start(port, new File(System.getProperty("backend.assets", "stubs/backend/assets")));
        System.setProperty("supabase.url", backend.url());
        System.setProperty("weather.url", backend.url());
        try {
            if (Boolean.getBoolean("host.deviceOwner")) makeDeviceOwner();
            if (Boolean.getBoolean("host.boot")) boot();
            else launch();
            runFor(Integer.getInteger("host.seconds", 60) * 1000L);
            screenshot(new File(System.getProperty("host.png", "target/screen.png")));
        } finally {
            backend.stop();
        }
    }
}
