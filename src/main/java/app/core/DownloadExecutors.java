package app.core;

/** Holds the downloader's executors for the whole process. */
public final class DownloadExecutors {
    private static DownloadExecutors instance;

    public final Object executorProvider = new ExecutorSupplier();

    public static synchronized DownloadExecutors getInstance() {
        if (instance == null) {
            instance = new DownloadExecutors();
        }
        return instance;
    }
}
