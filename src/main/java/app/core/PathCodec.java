package app.core;

/** Reads a path from text. */
public final class PathCodec {
    public static final String SEPARATOR = FilePath.DIRECTORY_SEPARATOR;

    private PathCodec() {
    }

    /** The path that the buffer's UTF-8 text names, normalized ("." and ".." resolved) when asked. */
    public static FilePath toPath(DataBuffer buffer, boolean normalize) {
        return new FilePath(okio.Path.get(buffer.readUtf8(), normalize));
    }
}
