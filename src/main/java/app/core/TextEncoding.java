package app.core;

import com.fasterxml.jackson.core.JsonEncoding;

/** The character encodings a JsonWriter2 can write: jackson-core's JsonEncoding values. */
public final class TextEncoding {
    public static final JsonEncoding UTF8 = JsonEncoding.UTF8;
}
