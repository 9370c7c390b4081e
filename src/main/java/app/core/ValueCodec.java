package app.core;

/** Encodes and decodes the values of one type. */
public interface ValueCodec {
}
