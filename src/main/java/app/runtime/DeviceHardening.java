/*
 * Audits the device in one blocking pass over files, installed packages, shell commands, system
 * settings and Build properties, then turns the findings into a HardeningReport with a RiskLevel.
 * audit gathers root and hook evidence as prefixed strings in two lists. It also reads the ADB,
 * developer-mode, unknown-sources, emulator and signature flags, then weighs them into a score
 * that picks the level. toMap flattens a finished report into a ten-entry map. The shell,
 * file-read, settings and signature probes catch any exception, so a failure there counts as no
 * evidence instead of stopping the audit.
 */
package app.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

/**
 * Device Security &amp; Hardening module.
 *
 * Performs multi-vector device security auditing to detect:
 * - Root access (Magisk, legacy su)
 * - Process injection (Frida, Xposed, Substrate)
 * - ADB / Developer Mode activation
 * - Emulator / cloned environments
 * - Missing APK signatures
 * - Non-market APK sources enabled
 *
 * Results are aggregated into a {@link HardeningReport} with a
 * {@link RiskLevel} score.
 */
public final class DeviceHardening {

    // Known root binaries and packages
    public static final String[] ROOT_BINARY_PATHS = {
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
        "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
        "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
        "/su/bin/su", "/system/app/SuperSU", "/system/app/SuperSU.apk"
    };

    /**
     * A package found here adds a root_pkg indicator. Presence is judged solely by getPackageInfo
     * succeeding.
     */
    public static final String[] ROOT_PACKAGES = {
        "com.noshufou.android.su", "com.thirdparty.superuser",
        "eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine",
        "com.topjohnwu.magisk", "me.phh.superuser"
    };

    /**
     * Checked the same way as ROOT_PACKAGES, but a hit goes into the hook list. It therefore
     * raises hooking (40 points) rather than rooted (30).
     */
    public static final String[] HOOK_PACKAGES = {
        "de.robv.android.xposed.installer",
        "com.saurik.substrate",
        "de.robv.android.xposed",
        "io.github.lsposed.manager",
        "org.lsposed.manager"
    };

    /**
     * Supplies the package manager, the content resolver for settings reads and the app's own
     * package name for the signature check.
     */
    public final Context context;

    public DeviceHardening(Context context) {
        this.context = context;
    }

    /**
     * Keys are fixed snake_case names, and boolean fields go in as boxed values. risk_level holds
     * the enum name, for example "HIGH", rather than the enum itself.
     */
    public static Map toMap(HardeningReport report) {
        Pair[] pairs = new Pair[10];
        pairs[0] = new Pair("is_rooted", report.isRooted);
        pairs[1] = new Pair("root_indicators", report.rootIndicators);
        pairs[2] = new Pair("is_hooking_detected", report.isHookingDetected);
        pairs[3] = new Pair("hooking_indicators", report.hookingIndicators);
        pairs[4] = new Pair("is_adb_enabled", report.isAdbEnabled);
        pairs[5] = new Pair("is_developer_mode", report.isDeveloperMode);
        pairs[6] = new Pair("is_unknown_sources", report.isUnknownSourcesEnabled);
        pairs[7] = new Pair("is_emulator", report.isEmulator);
        pairs[8] = new Pair("is_signature_valid", report.isSignatureValid);
        pairs[9] = new Pair("risk_level", report.riskLevel.name());
        return kotlin.collections.MapsKt.mapOf(pairs);
    }

    /**
     * Performs a comprehensive multi-vector security audit.
     * This is a heavy operation — call from background thread.
     */
    public HardeningReport audit() {
        // Each check appends a prefixed entry such as root_binary:/sbin/su. Only whether a list is
        // empty feeds the score, so five root hits score the same 30 points as one.
        List<String> rootIndicators = new ArrayList<>();
        List<String> hookIndicators = new ArrayList<>();

        // --- Root Detection ---

        // 1. Known root binary paths
        for (String path : ROOT_BINARY_PATHS) {
            if (new File(path).exists()) {
                rootIndicators.add("root_binary:" + path);
            }
        }

        // 2. Known root packages
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                // getPackageInfo returns only for an installed package; an absent one throws
                // NameNotFoundException. The add is therefore reached only on a hit.
                pm.getPackageInfo(pkg, 0);
                rootIndicators.add("root_pkg:" + pkg);
            } catch (PackageManager.NameNotFoundException ignored) {}
        }

        // 3. su binary in PATH
        try {
            // Runs which su. If which itself is missing, exec throws and the catch below treats
            // that as no evidence. The output is read to the end before waitFor, so the child
            // never blocks on a full pipe.
            Process p = Runtime.getRuntime().exec(new String[]{"which", "su"});
            String result = StringsKt.trim(TextStreamsKt.readText(
                new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8), 8192))).toString();
            p.waitFor();
            // trim strips the trailing newline, so no output gives length 0. A path such as
            // /system/bin/su is recorded as the indicator.
            if (result.length() > 0) rootIndicators.add("su_which:" + result);
        } catch (Exception ignored) {}

        // 4. Build tags contain "test-keys" (indicator of custom ROM / non-official build)
        String tags = Build.TAGS != null ? Build.TAGS : "";
        // Build.TAGS can be null, hence the empty fallback. A test-keys build alone is enough to
        // make rooted true.
        if (tags.contains("test-keys")) rootIndicators.add("build_tags:test-keys");

        // 5. /system partition mounted rw
        try {
            // Dumps the mount table. A line counts only if /system appears as a whole
            // whitespace-separated token, so /system_ext or /system/vendor do not match. "rw," may
            // appear anywhere on the line, for example in "(rw,seclabel)".
            Process p = Runtime.getRuntime().exec("mount");
            String mounts = TextStreamsKt.readText(
                new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8), 8192));
            p.waitFor();
            // Only a line that mounts /system itself with rw among its options counts.
            for (String line : mounts.split("\n")) {
                if (Arrays.asList(line.trim().split("\\s+")).contains("/system") && line.contains("rw,")) {
                    rootIndicators.add("system_rw");
                    // One system_rw indicator at most, however many lines match.
                    break;
                }
            }
        } catch (Exception ignored) {}

        // --- Hooking Detection ---

        // 6. Known hooking framework packages
        for (String pkg : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                hookIndicators.add("hook_pkg:" + pkg);
            } catch (PackageManager.NameNotFoundException ignored) {}
        }

        // 7. Injected hooking libraries in this process's memory maps
        try {
            // /proc/self/maps lists every file mapped into this process. The lowercase substrings
            // below match anywhere in it, library paths included.
            File procMaps = new File("/proc/self/maps");
            String maps;
            // try-with-resources closes the reader even if readText throws; the outer catch then
            // drops the error.
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(procMaps), StandardCharsets.UTF_8)) {
                maps = TextStreamsKt.readText(reader);
            }
            if (maps.contains("frida") || maps.contains("xposed") || maps.contains("substrate")) {
                hookIndicators.add("native_hook_detected");
            }
        } catch (Exception ignored) {}

        // 8. Magisk check
        try {
            // Magisk paths are filed as hook evidence, so finding them raises hooking (40) rather
            // than rooted.
            if (new File("/sbin/.magisk").exists() || new File("/data/adb/magisk").exists()) {
                hookIndicators.add("magisk_detected");
            }
        } catch (Exception ignored) {}

        // --- Developer Options / ADB ---
        boolean isAdb = false;
        try {
            // The default of 0 covers an unset setting. Only the exact value 1 counts as enabled.
            isAdb = android.provider.Settings.Global.getInt(
                context.getContentResolver(),
                android.provider.Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception ignored) {}

        boolean isDevMode = false;
        try {
            isDevMode = android.provider.Settings.Global.getInt(
                context.getContentResolver(),
                android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
        } catch (Exception ignored) {}

        // --- Unknown Sources ---
        boolean unknownSources = false;
        try {
            // On API 26 and up this asks whether this app may request package installs. Older
            // versions read the global INSTALL_NON_MARKET_APPS setting instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unknownSources = context.getPackageManager().canRequestPackageInstalls();
            } else {
                @SuppressWarnings("deprecation")
                int val = android.provider.Settings.Secure.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
                unknownSources = val == 1;
            }
        } catch (Exception ignored) {}

        // --- Emulator Detection ---
        boolean isEmulator = (Build.FINGERPRINT.contains("generic")
            || Build.FINGERPRINT.contains("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || "QC_Reference_Phone".equals(Build.BOARD)
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HOST.startsWith("Build")
            || Build.BRAND.startsWith("generic")
            || Build.DEVICE.startsWith("generic")
            || "sdk_gphone64_arm64".equals(Build.PRODUCT)
            || "sdk_gphone_x86".equals(Build.PRODUCT)
            || Build.HARDWARE.contains("goldfish")
            || Build.HARDWARE.contains("ranchu"));

        // --- Signature Verification ---
        boolean sigValid = false;
        try {
            PackageInfo pkgInfo;
            // On API 28 and up the signers come from signingInfo; older versions use the
            // signatures array. In both branches sigValid is true exactly when at least one signer
            // is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                android.content.pm.Signature[] sigs = pkgInfo.signingInfo != null
                    ? pkgInfo.signingInfo.getApkContentsSigners() : null;
                sigValid = sigs != null && sigs.length > 0;
            } else {
                @SuppressWarnings("deprecation")
                PackageInfo legacyInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                sigValid = legacyInfo.signatures != null && legacyInfo.signatures.length > 0;
            }
        } catch (Exception ignored) {}

        // --- Risk Scoring ---
        boolean rooted = !rootIndicators.isEmpty();
        boolean hooking = !hookIndicators.isEmpty();

        // Weights are: no signature 50, hooking 40, root 30, emulator 15, ADB 10, for a maximum of
        // 145. Developer mode and unknown sources are reported but never scored.
        int score = 0;
        if (!sigValid) score += 50;
        if (hooking) score += 40;
        if (rooted) score += 30;
        if (isEmulator) score += 15;
        if (isAdb) score += 10;

        RiskLevel risk;
        // Traced examples: rooted plus hooking gives 70, which is CRITICAL. A missing signature
        // alone gives 50, which is HIGH, as does rooted plus ADB at 40. Emulator plus ADB gives
        // 25, which is MEDIUM. ADB alone gives 10, which is LOW. Only a score of 0 is CLEAN.
        if (score >= 70) risk = RiskLevel.CRITICAL;
        else if (score >= 40) risk = RiskLevel.HIGH;
        else if (score >= 20) risk = RiskLevel.MEDIUM;
        else if (score > 0) risk = RiskLevel.LOW;
        else risk = RiskLevel.CLEAN;

        // The argument order must match the HardeningReport constructor: root pair, hook pair,
        // then adb, dev mode, unknown sources, emulator, signature and risk.
        HardeningReport report = new HardeningReport(rooted, rootIndicators, hooking, hookIndicators,
            isAdb, isDevMode, unknownSources, isEmulator, sigValid, risk);

        Log.i("DeviceHardening", "Audit complete — risk=" + risk
            + " rooted=" + rooted + " hooks=" + hooking
            + " adb=" + isAdb + " emu=" + isEmulator + " sig=" + sigValid);

        return report;
    }
}
