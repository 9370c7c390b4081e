/*
 * Each method writes one token straight to the wrapped jackson generator, so callers must keep the
 * JSON order themselves. They open and close objects and arrays in matching pairs, and inside an
 * object they call name before each value.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/** A streaming JSON writer over jackson-core's JsonGenerator. close() flushes and closes the file. */
public final class JsonWriter2 implements AutoCloseable {
    private final JsonGenerator generator;

    /**
     * Package-private, so writers come only from JsonStreamFactory.provideJsonWriter.
     */
    JsonWriter2(JsonGenerator generator) {
        this.generator = generator;
    }

    public void beginObject() throws IOException {
        generator.writeStartObject();
    }

    public void endObject() throws IOException {
        generator.writeEndObject();
    }

    public void beginArray() throws IOException {
        generator.writeStartArray();
    }

    public void endArray() throws IOException {
        generator.writeEndArray();
    }

    public void name(String name) throws IOException {
        generator.writeFieldName(name);
    }

    public void value(String value) throws IOException {
        generator.writeString(value);
    }

    @Override
    public void close() throws IOException {
        generator.close();
    }
}
