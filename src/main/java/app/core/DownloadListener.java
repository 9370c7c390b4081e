package app.core;

/** Hears about one file download; the downloader calls it on the main thread. */
public interface DownloadListener {
    default void onProgress(long downloadedBytes, long totalBytes) {
    }

    default void onDownloadComplete() {
    }

    default void onError(String message) {
    }
}
