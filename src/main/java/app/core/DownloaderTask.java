package app.core;

/** Downloader housekeeping; kind 1 drops the finished downloads (completed, cancelled, failed) from the registry. */
public final class DownloaderTask implements Runnable {
    public final int kind;

    public DownloaderTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        RequestRegistry registry = RequestRegistry.getInstance();
        if (kind == 1 && registry != null) {
            registry.requests.values().removeIf(request -> request.state >= 4 && request.state <= 6);
        }
    }
}
