package app.core;

/** The current token again, under the name ChunkBuffer reads it by; JsonReader2 sets both. */
public abstract class JsonReaderBase extends JsonTokenReader {
    public com.fasterxml.jackson.core.JsonToken token;
}
