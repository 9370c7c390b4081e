package app.core;

/** A writer of text into a growing buffer. */
public interface ByteWriter {
}
