/*
 * Wraps android.util.Log as five channels, one per priority, all writing under the tag "FA". The
 * value overloads build "message: value" or "message: first, second" and then go through the plain
 * log call, and warning is the same object as warnLog.
 */
package app.core;

import android.util.Log;

/** The measurement log (library leftover): one channel per level. */
public final class UploadLogger {
    public final Channel errorLog = new Channel(Log.ERROR);
    public final Channel warnLog = new Channel(Log.WARN);
    public final Channel infoLog = new Channel(Log.INFO);
    public final Channel debugLog = new Channel(Log.DEBUG);
    public final Channel verboseLog = new Channel(Log.VERBOSE);
    /** The warning channel under the name DelayedTask uses. */
    public final Channel warning = warnLog;

    public static final class Channel {
        private final int level;

        Channel(int level) {
            this.level = level;
        }

        public void log(String message) {
            Log.println(level, "FA", message);
        }

        /**
         * Same output as logValue; only the parameter order differs, with the value first.
         */
        public void log(Object value, String message) {
            logValue(value, message);
        }

        public void logValue(Object value, String message) {
            log(message + ": " + value);
        }

        public void logValues(Object first, String message, Object second) {
            log(message + ": " + first + ", " + second);
        }
    }
}
