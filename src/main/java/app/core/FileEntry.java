package app.core;

/**
 * One file of the data manifest that needs a download. ClientOptions.dataSpaceOk reads the
 * absolute path and the size by reflection under the field names b and e.
 */
public final class FileEntry {
    public final String url;
    /** Absolute path under the files folder. */
    public final String b;
    /** Size in bytes, as the manifest gives it. */
    public final int e;
    /** The path as the manifest gives it, the key of the local records. */
    public final String originPath;
    public final String sha;

    public FileEntry(String url, String path, int size, String originPath, String sha) {
        this.url = url;
        this.b = path;
        this.e = size;
        this.originPath = originPath;
        this.sha = sha;
    }
}
