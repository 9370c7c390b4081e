package app.core;

/** A JSON reader's position and its error reports (library leftover). */
public class JsonEncoder {
    public int position;

    public void fail(int position, String message, String hint) {
        throw CommonUtils.jsonException(hint.isEmpty() ? message : message + "\n" + hint, "", position);
    }

    /** fail() with Kotlin's default arguments: mask 2 means the current position, mask 4 no hint. */
    public static void failWithDefaults(JsonEncoder encoder, String message, int position, String hint, int mask) {
        encoder.fail((mask & 2) != 0 ? encoder.position : position, message, (mask & 4) != 0 ? "" : hint);
    }
}
