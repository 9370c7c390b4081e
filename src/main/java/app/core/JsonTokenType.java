package app.core;

/** The same token kinds as JsonToken, under the name UiUtils reads them by. */
public final class JsonTokenType extends JsonToken {
}
