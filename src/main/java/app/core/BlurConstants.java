package app.core;

import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class BlurConstants {
    /**
     * The overlay colour drawn under a blurred frame: none.
     */
    public static final int DEFAULT_COLOR = Color.TRANSPARENT;

    /**
     * Throws IllegalArgumentException unless exactly count arguments were passed.
     */
    public static void checkArgumentCount(String function, int count, List arguments) {
        if (arguments.size() != count) {
            throw new IllegalArgumentException(function + " expects " + count + " argument(s), got " + arguments.size());
        }
    }

    /**
     * Reads the whole stream as UTF-8 text. The stream is left open.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Closes quietly: null is ignored and a failure is logged with the message.
     */
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
