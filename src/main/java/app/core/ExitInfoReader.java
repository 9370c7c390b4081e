package app.core;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

/**
 * Reads the platform's record of how this package's earlier processes ended (API 30+).
 */
public final class ExitInfoReader {
    private ExitInfoReader() {}

    /** All recorded exits of the package, newest first. */
    public static List<ApplicationExitInfo> historicalReasons(ActivityManager am, String packageName) {
        return am.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
