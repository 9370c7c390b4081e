package app.core;

/** A JSON reader's current token, as TaskRunner and UiUtils read it. */
public abstract class JsonTokenReader {
    public com.fasterxml.jackson.core.JsonToken currentToken;
}
