/*
 * Wraps one jackson-core JsonFactory so that callers get JsonReader2 and JsonWriter2 objects
 * instead of raw parsers and generators. The factory is static, so every instance shares it,
 * including subclasses such as JsonReaderFactory.
 */
package app.core;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;

import java.io.File;
import java.io.IOException;

/** Makes JSON readers and writers with jackson-core's JsonFactory. */
public class JsonStreamFactory {
    private static final JsonFactory FACTORY = new JsonFactory();

    public JsonReader2 createReader(File file) throws IOException {
        return new JsonReader2(FACTORY.createParser(file));
    }

    public JsonReader2 createReader(String json) throws IOException {
        return new JsonReader2(FACTORY.createParser(json));
    }

    /**
     * The caller owns the returned writer and must close it, which closes the generator and so the
     * file.
     */
    public JsonWriter2 provideJsonWriter(File file, JsonEncoding encoding) throws IOException {
        return new JsonWriter2(FACTORY.createGenerator(file, encoding));
    }
}
