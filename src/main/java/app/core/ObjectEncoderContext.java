package app.core;

import java.io.IOException;

/** Where an {@link ObjectEncoder} writes a value's fields. */
public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldKey field, Object value) throws IOException;
}
