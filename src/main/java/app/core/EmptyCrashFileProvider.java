package app.core;

import java.io.File;

/** The crash files of a session that has none: every file is null. */
public final class EmptyCrashFileProvider implements CrashFileProvider {
    public final int kind;

    public EmptyCrashFileProvider(int kind) {
        this.kind = kind;
    }

    @Override public File getAppFile() { return null; }
    @Override public File getCacheFile() { return null; }
    @Override public File getInvalidFiles() { return null; }
    @Override public SessionFiles getSessionFiles() { return null; }
    @Override public File getCrashDir() { return null; }
    @Override public File getFatalDir() { return null; }
    @Override public File getNativeDir() { return null; }
}
