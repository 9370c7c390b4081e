/*
 * Runs one download on the download executor, writing into a .temp file that is renamed to the
 * final name only after the body has been read. While it runs, run owns the state field. Other
 * threads change state only to pause or cancel, and the copy loop checks it before each write.
 * Progress, completion and errors are posted to the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One download of url into dirPath/fileName through dirPath/fileName.temp, which a later start
 * resumes. state: 1 queued, 2 running, 3 paused, 4 completed, 5 cancelled, 6 failed. Setting 3 or
 * 5 from outside stops a running download; a pause keeps the .temp file, a cancel deletes it.
 */
public final class HttpRequest implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String url;
    public final String dirPath;
    public final String fileName;
    public int id;
    public volatile int state;
    public volatile long downloadedBytes;
    public volatile long totalBytes;
    public DownloadListener progressListener;
    public final RequestOptions options = new RequestOptions();
    private DownloadListener listener;

    public HttpRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Queues the download and returns its id in RequestRegistry. */
    public int start(DownloadListener listener) {
        this.listener = listener;
        state = 1;
        RequestRegistry.initialize();
        // initialize runs before getInstance, so the registry exists on the first start.
        id = RequestRegistry.getInstance().add(this);
        ((ExecutorSupplier) DownloadExecutors.getInstance().executorProvider).downloadExecutor.execute(this);
        return id;
    }

    @Override
    public void run() {
        // A request paused or cancelled before the executor reached it never connects.
        if (state != 1) {
            return;
        }
        state = 2;
        File temp = new File(dirPath, fileName + ".temp");
        HttpConnection client = new HttpConnection();
        try {
            new File(dirPath).mkdirs();
            // The length of a leftover .temp file is the resume point, which connect sends as a
            // Range.
            downloadedBytes = temp.length();
            client.connect(this);
            int code = client.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // A server that ignores the range sends the whole file again.
            boolean resumed = code == 206;
            if (!resumed) {
                downloadedBytes = 0;
            }
            long length = client.getContentLength();
            // The total includes the bytes already on disk. Resuming at 1000 with a 500-byte
            // answer gives 1500, and an unknown length gives -1.
            totalBytes = length < 0 ? -1 : downloadedBytes + length;
            long lastReport = 0;
            try (InputStream in = client.getInputStream();
                 OutputStream out = new FileOutputStream(temp, resumed)) {
                byte[] buffer = new byte[65536];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    // Checked before writing, so a pause or cancel leaves the chunk just read
                    // unwritten.
                    if (state != 2) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                    long now = SystemClock.uptimeMillis();
                    // Progress goes out at most once per 200 ms. lastReport starts at 0, so the
                    // first chunk is reported at once.
                    if (progressListener != null && now - lastReport >= 200) {
                        lastReport = now;
                        post(0, null);
                    }
                }
            }
            if (state == 5) {
                temp.delete();
                return;
            }
            if (state != 2) {
                return;
            }
            File target = new File(dirPath, fileName);
            // An existing target is deleted first. If that delete or the rename fails, the
            // IOException below ends the download in state 6.
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("Rename Failed: " + target);
            }
            state = 4;
            post(1, null);
        } catch (IOException e) {
            state = 6;
            // String.valueOf turns a null exception message into the text "null".
            post(2, String.valueOf(e.getMessage()));
        } finally {
            client.close();
        }
    }

    /** what: 0 progress, 1 complete, 2 error; delivered on the main thread. */
    private void post(int what, String message) {
        MAIN.post(() -> {
            if (what == 0) {
                // The volatile counters are read when the main thread runs the post, so the report
                // may include bytes read after it was queued.
                progressListener.onProgress(downloadedBytes, totalBytes);
            } else if (listener != null && what == 1) {
                listener.onDownloadComplete();
            } else if (listener != null) {
                listener.onError(message);
            }
        });
    }
}
