package app.core;

/** The JSON factory under the name the file-list parsers use. */
public final class JsonReaderFactory extends JsonStreamFactory {
}
