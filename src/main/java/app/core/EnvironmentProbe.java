/*
 * Inspects the running environment and the install source for the security checks. collectFlags
 * tests five conditions in a fixed order. For each one that holds, it ORs one bit into the result
 * and appends a matching label to details, so every set bit has its text. For example, a
 * debuggable build on an emulator returns DEBUGGABLE | EMULATOR, which is 9, and appends
 * "debuggable;emulator;". installerTag asks the package manager which package installed the app,
 * using the newer install-source call where the platform offers it.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/**
 * The Java side of the security checks: flags for what the environment shows (each named in
 * details), and the installer that put the app on the device.
 */
public final class EnvironmentProbe {
    /**
     * Each flag is a distinct bit, so several can be combined in one long.
     */
    public static final long DEBUGGABLE = 1L;
    public static final long DEBUGGER = 1L << 1;
    public static final long SU_BINARY = 1L << 2;
    public static final long EMULATOR = 1L << 3;
    public static final long TEST_KEYS = 1L << 4;

    private EnvironmentProbe() {}

    public static long collectFlags(Context context, StringBuilder details) {
        long flags = 0;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            flags |= DEBUGGABLE;
            details.append("debuggable;");
        }
        if (Debug.isDebuggerConnected()) {
            flags |= DEBUGGER;
            details.append("debugger;");
        }
        // Only the first su path found is reported; the break ends the search, so at most one su
        // entry is appended.
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                flags |= SU_BINARY;
                details.append("su:").append(path).append(';');
                break;
            }
        }
        // String.valueOf turns a null fingerprint into the text "null", so startsWith cannot
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        if (fingerprint.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            flags |= EMULATOR;
            details.append("emulator;");
        }
        if (String.valueOf(Build.TAGS).contains("test-keys")) {
            flags |= TEST_KEYS;
            details.append("test-keys;");
        }
        return flags;
    }

    /** The installing package's name, or "unknown". */
    public static String installerTag(Context context) {
        String installer;
        // getInstallSourceInfo exists from API 30; older versions use getInstallerPackageName
        // instead.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } catch (Exception e) {
                installer = null;
            }
        } else {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        return installer != null ? installer : "unknown";
    }
}
