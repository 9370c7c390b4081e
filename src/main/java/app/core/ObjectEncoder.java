package app.core;

import java.io.IOException;

/** Writes the fields of one value into an {@link ObjectEncoderContext}. */
public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
