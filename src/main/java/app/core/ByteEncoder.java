package app.core;

import android.util.Base64;

/** Writes bytes as text. */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    /** URL-safe Base64 without padding; null for null. */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
