package app.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Bytes collected in memory. */
public final class DataBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /** Appends the UTF-8 bytes of {@code text}. */
    public DataBuffer writeUtf8(String text) {
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        bytes.write(encoded, 0, encoded.length);
        return this;
    }

    /** The collected bytes read as UTF-8 text. */
    public String readUtf8() {
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public long size() {
        return bytes.size();
    }
}
