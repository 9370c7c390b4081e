package app.core;

/** A value that an encoder writes. */
public interface Encodable {
}
