package app.core;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * A streaming JSON reader over jackson-core's JsonParser. The name and value getters read the
 * current token and never advance; only nextToken moves on.
 */
public final class JsonReader2 extends JsonReaderBase {
    private final JsonParser parser;

    JsonReader2(JsonParser parser) {
        this.parser = parser;
    }

    /** Moves to the next token; null at the end of the input. */
    public com.fasterxml.jackson.core.JsonToken nextToken() throws IOException {
        currentToken = token = parser.nextToken();
        return currentToken;
    }

    /** The field name of the current token, or of the value it belongs to. */
    public String currentName() throws IOException {
        return parser.currentName();
    }

    public String nextName() throws IOException {
        return currentName();
    }

    public String nextFieldName() throws IOException {
        return currentName();
    }

    public String getText() throws IOException {
        return parser.getText();
    }

    public String nextString() throws IOException {
        return getText();
    }

    public long getLongValue() throws IOException {
        return parser.getLongValue();
    }

    public long nextLong() throws IOException {
        return getLongValue();
    }

    public void close() throws IOException {
        parser.close();
    }
}
