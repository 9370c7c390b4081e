package app.core;

/** Paths every file system has. */
public final class PathDefaults {
    public static final FilePath ROOT = PathCodec.toPath(new DataBuffer().writeUtf8(PathCodec.SEPARATOR), false);

    private PathDefaults() {
    }
}
