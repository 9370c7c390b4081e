package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns an account e-mail and a server name into one short id for a trace label: URL-safe
 * Base64 of "email|server", without padding or line breaks.
 */
public final class EmailIdEncoder {

    public static String encode(String email, String server) {
        byte[] bytes = (email + "|" + server).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
