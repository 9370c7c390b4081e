package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import id.sidecity.launcher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Downloads the pending data files of the download screen: large files (8 MiB and more) one at a
 * time beside small ones, three at most at once. Each finished file is checked against the
 * manifest's size and SHA-256 and then recorded in the local records; a file that fails is
 * fetched once more, then reported. When all are done the file list is checked again in mode 1,
 * which opens the lobby, or the home screen while files are still missing.
 */
public final class DownloadProgress {
    private static final int MAX_RUNNING = 3;

    public final FragmentActivity activity;
    public final Context context;
    public final DownloadFragment fragment;
    public final TextView textProgress;
    public final TextView textMegabytes;
    public final ProgressBar progressBar;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The 250 ms progress tick (ActionRunnable 6), under both names its callers use. */
    public final Runnable progressUpdater = new ActionRunnable(this, 6);
    public final Runnable tickRunnable = progressUpdater;
    /** Running downloads: file → HttpRequest id in RequestRegistry. */
    public final LinkedHashMap<FileEntry, Integer> requestIds = new LinkedHashMap<>();
    public final ArrayDeque<FileEntry> largeFiles = new ArrayDeque<>();
    public final ArrayDeque<FileEntry> smallFiles = new ArrayDeque<>();
    public long totalBytes;
    public int fileCount;
    public volatile boolean cancelled;
    public boolean finished;
    private long doneBytes;
    private final HashMap<FileEntry, Integer> attempts = new HashMap<>();

    public DownloadProgress(FragmentActivity activity, DownloadFragment fragment, TextView textProgress, TextView textMegabytes, ProgressBar progressBar) {
        this.activity = activity;
        this.context = activity;
        this.fragment = fragment;
        this.textProgress = textProgress;
        this.textMegabytes = textMegabytes;
        this.progressBar = progressBar;
    }

    /** Starts queued files while fewer than three run, with one large file at a time. */
    public void startNext() {
        if (cancelled) {
            return;
        }
        boolean largeRunning = false;
        for (FileEntry running : requestIds.keySet()) {
            largeRunning |= running.e >= 8388608;
        }
        while (requestIds.size() < MAX_RUNNING) {
            FileEntry entry = !largeRunning && !largeFiles.isEmpty() ? largeFiles.poll() : smallFiles.poll();
            if (entry == null) {
                break;
            }
            largeRunning |= entry.e >= 8388608;
            File target = new File(entry.b);
            ParseOptions options = new ParseOptions(11);
            options.url = entry.url;
            options.dirPath = target.getParent();
            options.fileName = target.getName();
            HttpRequest request = options.build();
            requestIds.put(entry, request.start(new FileDone(this, entry)));
        }
        if (requestIds.isEmpty() && !finished) {
            finished = true;
            updateProgress();
            Log.i("Downloader", "fim: verificando a lista de arquivos");
            CacheConstants.obtain(context).add(new FetchRequest(new ChunkBuffer(fragment, 1, 0), new TokenLock(fragment)));
        }
    }

    /** Shows the downloaded share in the bar (0..100), the percent text and the megabytes. */
    public void updateProgress() {
        long done = doneBytes;
        RequestRegistry registry = RequestRegistry.getInstance();
        for (Integer id : requestIds.values()) {
            HttpRequest request = registry == null ? null : registry.requests.get(id);
            if (request != null) {
                done += request.downloadedBytes;
            }
        }
        int percent = finished || totalBytes <= 0 ? 100 : (int) Math.min(100, done * 100 / totalBytes);
        progressBar.setProgress(percent);
        textProgress.setText(percent + "%");
        textMegabytes.setText(String.format(Locale.US, "%.1f MB / %.1f MB", Math.min(done, totalBytes) / 1048576.0, totalBytes / 1048576.0));
    }

    /** Stops for good: queued downloads are cancelled and nothing more starts. */
    public void release() {
        cancelled = true;
        RequestRegistry registry = RequestRegistry.getInstance();
        for (Integer id : requestIds.values()) {
            HttpRequest request = registry == null ? null : registry.requests.get(id);
            if (request != null && request.state == 1) {
                request.state = 5;
            }
        }
        largeFiles.clear();
        smallFiles.clear();
    }

    /** On the main thread, after the file was checked off it: error is null when it is good. */
    void fileDone(FileEntry entry, String error) {
        requestIds.remove(entry);
        if (cancelled) {
            return;
        }
        if (error == null) {
            doneBytes += entry.e;
            if (entry.sha != null && !entry.sha.isEmpty()) {
                HashMap records = UiUtils.readLocalRecords(context);
                records.put(entry.originPath, entry.sha);
                UiUtils.writeLocalRecords(context, records);
            }
        } else {
            Log.w("Downloader", entry.originPath + ": " + error);
            int tries = attempts.merge(entry, 1, Integer::sum);
            new File(entry.b).delete();
            if (tries < 2) {
                (entry.e >= 8388608 ? largeFiles : smallFiles).addFirst(entry);
            } else {
                totalBytes -= entry.e;
                CacheConstants.showMessage(context, context.getString(R.string.download_file_failed, entry.originPath));
            }
        }
        startNext();
    }

    /** Null when the file has the manifest's size and SHA-256 (either is skipped when unknown). */
    static String check(FileEntry entry) {
        File file = new File(entry.b);
        if (entry.e > 0 && file.length() != entry.e) {
            return "size " + file.length() + " != " + entry.e;
        }
        if (entry.sha == null || entry.sha.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            for (int read; (read = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte value : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", value));
            }
            return hex.toString().equalsIgnoreCase(entry.sha) ? null : "sha256 " + hex + " != " + entry.sha;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    /** Completion of one file: the check runs on the downloader's background thread. */
    static final class FileDone implements DownloadListener {
        private final DownloadProgress progress;
        private final FileEntry entry;

        FileDone(DownloadProgress progress, FileEntry entry) {
            this.progress = progress;
            this.entry = entry;
        }

        @Override
        public void onDownloadComplete() {
            ((ExecutorSupplier) DownloadExecutors.getInstance().executorProvider).backgroundExecutor.execute(() -> {
                String error = check(entry);
                progress.handler.post(() -> progress.fileDone(entry, error));
            });
        }

        @Override
        public void onError(String message) {
            progress.fileDone(entry, message);
        }
    }
}
