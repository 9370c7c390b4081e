/*
 * Writes to the Android log under a fixed tag and priority, and drops a message when
 * Log.isLoggable reports the tag is off at that level. The variants with arguments build a
 * "message: a, b, c" string and pass it through log.
 */
package app.core;

import android.util.Log;

/** Logs messages with up to three values at one priority. */
public final class LogChannel {
    public final String tag;
    public final int priority;

    public LogChannel(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public void log(String message) {
        if (Log.isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }

    public void logWithOneArg(Object value, String message) {
        log(message + ": " + value);
    }

    /**
     * Values print in argument order around the message: logWithTwoArgs(1, "m", 2) gives "m: 1,
     * 2".
     */
    public void logWithTwoArgs(Object first, String message, Object second) {
        log(message + ": " + first + ", " + second);
    }

    public void logWithThreeArgs(String message, Object first, Object second, Object third) {
        log(message + ": " + first + ", " + second + ", " + third);
    }
}
