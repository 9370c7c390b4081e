/*
 * Interface with six File getters and one SessionFiles getter for crash-related storage locations.
 */
package app.core;

import java.io.File;

public interface CrashFileProvider {
    File getAppFile();

    File getCacheFile();

    File getInvalidFiles();

    SessionFiles getSessionFiles();

    File getCrashDir();

    File getFatalDir();

    File getNativeDir();
}
