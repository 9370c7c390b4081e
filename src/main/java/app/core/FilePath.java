package app.core;

import java.io.File;

/** A file system path (over okio's Path). */
public final class FilePath {
    public static final String DIRECTORY_SEPARATOR = File.separator;

    public final okio.Path path;

    public FilePath(okio.Path path) {
        this.path = path;
    }

    /** The last segment. */
    public String name() {
        return path.name();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
