package com.wellalin.online.launcher.vice;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Mandatory APK update gate for the launcher.
 *
 * Reads the CDN manifest, downloads the new APK (or rebuilds it from a patch
 * against the installed one), verifies it and hands it to the Android installer.
 * If the manifest is missing, times out, or the version was skipped after failing
 * its checks, the held PLAY action runs.
 */
final class ApkUpdater {
    private static final String TAG = "ViceUpdate";
    private static final String CDN = "https://updates.example/";
    private static final String BASE = CDN + "viceside/v2/";
    /** Asset whose presence selects the test manifest instead of the production one. */
    private static final String TEST_MARKER = "vs_update_test";
    private static final String FILE_NAME = "sidecity.apk";
    /** Downloaded patch file inside the update folder. */
    private static final String PATCH_FILE = "update.vsp";
    /** "VSAPKP1\n" at the start of the gzip-compressed patch. */
    private static final byte[] PATCH_MAGIC = {'V', 'S', 'A', 'P', 'K', 'P', '1', '\n'};
    private static final String PREFS = "vice_apk_update";
    private static final String PREF_SKIP = "skip_version";
    private static final long CHECK_WAIT_MS = 6000L;

    /** Step labels, highlighted by phase 0 to 2. */
    private static final String[] STEPS = {"UNDUH", "PERIKSA", "PASANG"};

    /** Overlay colors. */
    private static final int INK = 0xFF07040D;
    private static final int TEXT = 0xFFF5F0FF;
    private static final int MUTE = 0xB3E4DAF5;
    private static final int DIM = 0x59E4DAF5;
    private static final int ACCENT = 0xFF8B5CF6;
    private static final int ACCENT2 = 0xFFC084FC;

    private enum State { CHECKING, CLEAR, REQUIRED }

    private final Activity activity;
    private final FrameLayout root;
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile State state = State.CHECKING;
    private volatile boolean working;
    private volatile boolean destroyed;

    private int targetCode;
    private String targetName = "";
    private String url = "";
    private String sha = "";
    /** Optional patch against the installed build; empty when none is offered. */
    private String patchUrl = "";
    private String patchSha = "";
    private long patchSize;
    /** One failed patch forces the full download for the rest of the run. */
    private volatile boolean patchFailed;
    private long size;
    /** Times the user came back from the installer without the update installed. */
    private int installFails;
    private int badDownloads;
    private boolean installerOpened;
    private boolean waitingPermission;
    /** Set once the low-space warning was shown; the next tap opens the installer anyway. */
    private boolean spaceWarned;

    private FrameLayout overlay;
    private ObjectAnimator drift;
    private ProgressBar bar;
    private TextView title;
    private TextView pct;
    private TextView stats;
    private TextView status;
    private final TextView[] steps = new TextView[STEPS.length];
    private int phase;
    private TextView button;
    private File apk;

    // Download speed (exponential smoothing), shown with the remaining time.
    private long speedAt, speedBytes;
    private double speed;
    private Runnable buttonAction;
    /** Set once the held PLAY action ran; a later answer then waits for the next launch. */
    private boolean playStarted;
    /**
     * PLAY's action, stored until the check answers "none" in time (CLEAR) or
     * the updated version is skipped.
     */
    private Runnable pendingPlay;

    /**
     * It runs on the main thread after CHECK_WAIT_MS. clear() ignores it when an answer already
     * arrived.
     */
    private final Runnable checkTimeout = () ->
            clear("no answer in " + CHECK_WAIT_MS + " ms");

    private ApkUpdater(Activity activity, FrameLayout root) {
        this.activity = activity;
        this.root = root;
    }

    static ApkUpdater start(Activity activity, FrameLayout root) {
        ApkUpdater updater = new ApkUpdater(activity, root);
        try {
            // If the check cannot even start, the state is CLEAR and holdPlay() lets the caller
            // start at once.
            updater.check();
        } catch (Throwable error) {
            updater.ulog('W', "check not started: " + error);
            updater.state = State.CLEAR;
        }
        return updater;
    }

    /**
     * Returns true when the updater took the PLAY action: it runs once the check
     * clears, or the update overlay is shown. False from CLEAR, so the caller
     * starts immediately.
     */
    boolean holdPlay(Runnable then) {
        // Once cleared, the caller starts PLAY itself and nothing is stored.
        if (state == State.CLEAR) return false;
        // A second call replaces the stored action, so only the latest PLAY runs.
        pendingPlay = then;
        if (state == State.REQUIRED) showOverlay();
        // CHECKING: the answer or the timeout runs it.
        return true;
    }

    /** Puts the overlay back on top of views added after it. */
    void raise() {
        if (overlay != null && overlay.getParent() != null) overlay.bringToFront();
    }

    void onResume() {
        if (state != State.REQUIRED || destroyed) return;

        // The user is back from the unknown-sources settings. The install continues only if
        // permission is now granted; otherwise the button stays.
        if (waitingPermission && canInstall()) {
            waitingPermission = false;
            install();
            return;
        }
        // Any return to this activity after the installer opened counts as a failed install. The
        // installed code appears only in the log.
        if (installerOpened && apk != null) {
            installerOpened = false;
            installFails++;
            // Log the installed version and the free space on /data with the failure.
            ulog('W', "back from the installer without the update (" + installFails
                    + "): installed " + installedCode()
                    + ", data free " + mb(freeSpace()) + " MB");
            // The usual cause is the package parser running out of memory; clearing
            // memory and retrying the same verified APK, or installing it from the
            // browser download after repeated failures, is the recovery offered.
            setPhase(2, "BELUM TERPASANG");
            // The browser option needs two failures and an https url. Before that the same
            // verified APK is offered again.
            if (installFails >= 2 && url != null && url.startsWith("https://")) {
                showButton("UNDUH LEWAT BROWSER", this::openInBrowser);
                setStatus("Pembaruan belum terpasang. Kosongkan memori HP lalu coba lagi, atau ketuk UNDUH LEWAT BROWSER dan pasang file sidecity.apk dari folder Unduhan.");
            } else {
                showButton("PASANG", this::install);
                setStatus("Pembaruan belum terpasang. Jika muncul \"masalah saat mengurai paket\", kosongkan memori HP (perlu sekitar "
                        + mb(spaceNeeded()) + " MB kosong), lalu ketuk PASANG.");
            }
        }
    }

    void destroy() {
        destroyed = true;
        stopDrift();
        // Removing the timeout and the stored PLAY keeps a late post from starting PLAY after the
        // lobby closed.
        main.removeCallbacks(checkTimeout);
        pendingPlay = null;
    }

    private void check() {
        // The no-answer timeout runs from the moment the check starts, independent
        // of the thread's own scheduling delay.
        main.postDelayed(checkTimeout, CHECK_WAIT_MS);
        Thread thread = new Thread(() -> {
            try {
                // A build carrying the test marker asset reads the test manifest.
                String manifest = hasAsset(TEST_MARKER)
                        ? "apk_test.json"
                        : "apk.json";
                JSONObject json = new JSONObject(httpText(BASE + manifest));
                int code = json.getInt("version_code");
                int installed = installedCode();
                // An equal or lower CDN version means no update. A version code read as MAX_VALUE
                // always lands here.
                if (code <= installed) {
                    // Updated already. Leftover files are now disk junk only.
                    cleanFiles();
                    clear("up to date (installed " + installed + ", CDN " + code + ")");
                    return;
                }
                // Only the exact skipped version is ignored. A newer version code is enforced
                // again.
                if (prefs().getInt(PREF_SKIP, 0) == code) {
                    // A previous full download failed the same checks. Never
                    // loop again; the launcher stays playable.
                    clear("version " + code + " skipped: its APK failed the checks before");
                    return;
                }
                String apkUrl = json.optString("url", "");
                String apkSha = json.optString("sha256", "").toLowerCase(Locale.US);
                // The hash is lowercased first, so uppercase hex in the manifest is accepted. The
                // url must begin with the CDN prefix.
                if (!apkUrl.startsWith(CDN) || !apkSha.matches("[0-9a-f]{64}")) {
                    clear("apk.json rejected (url outside the Side City CDN or no sha256)");
                    return;
                }
                targetCode = code;
                targetName = json.optString("version_name", String.valueOf(code));
                url = apkUrl;
                sha = apkSha;
                // A size of 0 means unknown. verify() then skips its size test and fetch() runs
                // untracked.
                size = json.optLong("size", 0L);
                // Optional: one patch per installed version code. Anything invalid
                // is ignored and the full download is used.
                JSONObject patches = json.optJSONObject("patches");
                // Patches are keyed by the installed version code as a string. For example,
                // installed 41 looks up patches["41"].
                JSONObject patch = patches == null ? null
                        : patches.optJSONObject(String.valueOf(installed));
                if (patch != null) {
                    String patchUrl = patch.optString("url", "");
                    String patchSha = patch.optString("sha256", "").toLowerCase(Locale.US);
                    long patchSize = patch.optLong("size", 0L);
                    // A patch without a positive size is ignored, so a patch download is always
                    // length-checked.
                    if (patchUrl.startsWith(CDN) && patchSha.matches("[0-9a-f]{64}") && patchSize > 0L) {
                        this.patchUrl = patchUrl;
                        this.patchSha = patchSha;
                        this.patchSize = patchSize;
                    }
                }
                ulog('I', "update required: installed " + installed + " (" + installedName()
                        + ") -> " + code + " (" + targetName + "), "
                        + (patchUrl.isEmpty() ? "full APK " + size : "small update " + patchSize)
                        + " bytes; free: data " + mb(freeSpace()) + " MB, files " + mb(freeFiles()) + " MB");
                main.post(this::required);
            } catch (FileNotFoundException missing) {
                // HTTP 404: no manifest published, nothing to enforce.
                clear("no apk.json on the CDN");
            } catch (Throwable error) {
                clear("check failed: " + error);
            }
        }, "ViceUpdateCheck");
        // A daemon thread does not keep the process alive if the app exits during the check.
        thread.setDaemon(true);
        thread.start();
    }

    /** Only runs while still checking: a late answer must not override REQUIRED. */
    private void clear(String reason) {
        main.post(() -> {
            // Only the first of the answer and the timeout takes effect. Later calls, and calls
            // after REQUIRED, do nothing.
            if (state != State.CHECKING) return;
            state = State.CLEAR;
            main.removeCallbacks(checkTimeout);
            ulog('I', "PLAY allowed: " + reason);
            runPendingPlay();
        });
    }

    /** The stored PLAY action runs at most once. */
    private void runPendingPlay() {
        // The field is cleared before the run, so a clear() and a broken() arriving together
        // cannot start PLAY twice.
        Runnable then = pendingPlay;
        pendingPlay = null;
        if (then != null && !destroyed) {
            playStarted = true;
            then.run();
        }
    }

    private void required() {
        if (destroyed || activity.isFinishing()) return;
        // Covering a running game with the overlay is avoided. The skip pref is not written, so
        // the next start checks again.
        if (playStarted) {
            // PLAY already started; the update is offered on the next launch.
            ulog('I', "answer came after PLAY started: shown on the next launch");
            return;
        }
        main.removeCallbacks(checkTimeout);
        // A late answer (after the timeout cleared PLAY) still shows the update over the lobby.
        if (state == State.CLEAR) ulog('I', "late answer: update shown in the lobby");
        state = State.REQUIRED;
        showOverlay();
        download();
    }

    private void download() {
        // The guard keeps a second tap or a reposted call from starting a second download thread
        // on the same files.
        if (working || destroyed) return;
        working = true;
        hideButton();
        speedAt = 0L;
        speed = 0;
        setPhase(0, "MENGUNDUH");
        setStatus("Menyiapkan unduhan...");
        Thread thread = new Thread(() -> {
            try {
                File dir = updateDir();
                File apkFile = new File(dir, FILE_NAME);
                File part = new File(dir, FILE_NAME + ".part");

                // A verified target is reused without more traffic; files for any
                // other target (an abandoned older update) are deleted before a byte.
                File marker = new File(dir, "version.txt");
                // The key ties the folder to one version and one hash, for example "57 " followed
                // by that build's sha256. A changed hash for the same version code also wipes the
                // folder.
                String targetKey = targetCode + " " + sha;
                // A missing or unreadable marker reads as empty, so it never matches and the
                // folder is wiped.
                if (!targetKey.equals(readSmall(marker))) {
                    File[] leftovers = dir.listFiles();
                    if (leftovers != null) {
                        for (File leftover : leftovers) {
                            // Everything but the marker goes, including a .part that would
                            // otherwise be resumed into the wrong file.
                            if (!leftover.equals(marker)) leftover.delete();
                        }
                    }
                    writeSmall(marker, targetKey);
                }
                // A verified APK already on disk goes straight to install without any traffic.
                if (apkFile.exists()) {
                    setPhase(1, "MEMERIKSA");
                    String problem = verify(apkFile);
                    if (problem == null) {
                        ready(apkFile);
                        return;
                    }
                    // A bad copy is removed, never offered to the installer.
                    ulog('W', "old " + FILE_NAME + " not usable: " + problem);
                    apkFile.delete();
                }

                // The patch is tried only when the manifest offered one and no patch failed
                // earlier in this run.
                if (!patchUrl.isEmpty() && !patchFailed) {
                    try {
                        buildFromPatch(dir, apkFile);
                        setPhase(1, "MEMERIKSA");
                        setStatus("Memeriksa keaslian file pembaruan...");
                        String problem = verify(apkFile);
                        if (problem != null) {
                            apkFile.delete();
                            // A rejected rebuild falls back to the full download.
                            throw new PatchUnusable("rebuilt APK rejected: " + problem);
                        }
                        ulog('I', "small update rebuilt " + FILE_NAME + " " + apkFile.length() + " bytes");
                        ready(apkFile);
                        return;
                    } catch (PatchUnusable why) {
                        // Both patch files are removed so a bad patch is never resumed or reused.
                        patchFailed = true;
                        new File(dir, PATCH_FILE).delete();
                        new File(dir, PATCH_FILE + ".part").delete();
                        ulog('W', "small update not usable, full download: " + why.getMessage());
                        setPhase(0, "MENGUNDUH");
                        setStatus("Mengunduh pembaruan lengkap...");
                    }
                }

                fetch(url, part, size);
                // The APK name appears only after the download completed. A crash mid-download
                // leaves just the .part to resume.
                if (!part.renameTo(apkFile)) throw new IOException("rename failed");

                // A complete but wrong APK is never offered to the installer or
                // kept by this updater.
                setPhase(1, "MEMERIKSA");
                setStatus("Memeriksa keaslian file pembaruan...");
                String problem = verify(apkFile);
                if (problem != null) {
                    apkFile.delete();
                    part.delete();
                    badDownloads++;
                    ulog('E', "downloaded APK rejected (" + badDownloads + "): " + problem);
                    // The first rejected download is fetched again from scratch, because the .part
                    // was deleted above. The second rejection skips the version.
                    if (badDownloads < 2) {
                        // The flag is cleared before posting so the posted download() is not
                        // refused by its own working guard.
                        working = false;
                        main.post(this::download);
                    } else {
                        broken(problem);
                    }
                    return;
                }
                ready(apkFile);
            } catch (Throwable error) {
                long files = freeFiles();
                ulog('W', "download failed: " + error
                        + " (files free " + mb(files) + " MB)");
                // Under 64 MB free on the files partition is reported as full memory;
                // unknown free space counts as a broken connection.
                boolean noSpace = files >= 0 && files < 64L * 1024 * 1024;
                setPhase(0, noSpace ? "MEMORI HP PENUH" : "UNDUHAN TERPUTUS");
                main.post(() -> {
                    setStatus(noSpace
                            ? "Memori HP penuh: hapus foto, video atau aplikasi lain, lalu ketuk COBA LAGI."
                            : "Unduhan terputus. Periksa koneksi internet lalu coba lagi.");
                    showButton("COBA LAGI", this::download);
                });
            } finally {
                working = false;
            }
        }, "ViceUpdateDownload");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Resumable: a partial .part is continued with an HTTP Range request when the
     * server honours it (200 means it does not, so the file is restarted).
     *
     * @param total expected size, or 0 when only the URL is known.
     */
    private void fetch(String source, File part, long total) throws IOException {
        long done = part.exists() ? part.length() : 0L;
        boolean tracked = total > 0L;
        // An exactly complete .part is kept without any request. A .part longer than expected
        // cannot be right, so it is restarted from zero.
        if (tracked && done >= total) {
            if (done == total) return;
            done = 0L;
            part.delete();
        }
        HttpURLConnection connection = open(source);
        if (done > 0L) connection.setRequestProperty("Range", "bytes=" + done + "-");
        int code = connection.getResponseCode();
        if (code != 200 && code != 206) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        // A 200 answer to a Range request carries the whole file. It must overwrite the .part
        // rather than append to it.
        boolean resume = done > 0L && code == 206;
        if (!resume) done = 0L;
        // With no expected size the total is the resumed bytes plus the content length. An unknown
        // length of -1 is clamped to 0, so the bar shows 0% and only the megabytes move.
        long totalBytes = tracked ? total
                : done + Math.max(0, connection.getContentLength());
        long lastTick = 0;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(part, resume)) {
            byte[] buffer = new byte[1 << 18];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // Closing the lobby ends the download between chunks with an IOException, and the
                // .part is kept for resuming.
                if (destroyed) throw new IOException("lobby closed");
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                // Progress goes out at most about every 250 ms; a final update follows the loop.
                if (now - lastTick > 250) {
                    progress(done, totalBytes);
                    lastTick = now;
                }
            }
        } finally {
            connection.disconnect();
        }
        progress(done, totalBytes);
        // A connection that ends early passes the read loop without an error, so the length is
        // compared here when it is known.
        if (tracked && part.length() != total)
            throw new IOException("incomplete: " + part.length() + " of " + total);
    }

    /**
     * Thrown when a patch is unusable. The caller always answers by downloading
     * the full APK.
     */
    private static final class PatchUnusable extends Exception {
        PatchUnusable(String why) { super(why); }
    }

    /**
     * Downloads the patch if needed, checks its SHA-256 and rebuilds the new APK
     * from the installed one. Only the SHA-checked rebuilt APK replaces {@code apkOut}.
     */
    private void buildFromPatch(File dir, File apkOut) throws IOException, PatchUnusable {
        ApplicationInfo info = activity.getApplicationInfo();
        // A split install has no single source APK to copy ranges from.
        if (info.splitSourceDirs != null && info.splitSourceDirs.length > 0)
            throw new PatchUnusable("installed as split APKs");
        File installed = new File(info.sourceDir);
        if (!installed.canRead()) throw new PatchUnusable("cannot read " + info.sourceDir);
        File patch = new File(dir, PATCH_FILE);
        if (!patch.exists()) {
            setPhase(0, "MENGUNDUH");
            setStatus("Mengunduh pembaruan hemat...");
            ulog('I', "small update: " + patchSize + " bytes from " + patchUrl);
            File patchPart = new File(dir, PATCH_FILE + ".part");
            fetch(patchUrl, patchPart, patchSize);
            if (!patchPart.renameTo(patch)) throw new IOException("rename failed");
        }
        String patchHash;
        try {
            patchHash = sha256(patch);
        } catch (Exception error) {
            throw new PatchUnusable("patch unreadable: " + error);
        }
        if (!patchSha.equals(patchHash))
            throw new PatchUnusable("patch sha256 mismatch");

        setPhase(1, "MENYUSUN");
        setStatus("Menyusun pembaruan dari versi yang terpasang...");
        File provisional = new File(dir, FILE_NAME + ".build");
        applyPatch(patch, installed, provisional);
        // The old target is removed first because File.renameTo onto an existing file is not
        // guaranteed to replace it.
        apkOut.delete();
        if (!provisional.renameTo(apkOut)) {
            provisional.delete();
            throw new IOException("rename failed");
        }
        // The patch is deleted only after the rename succeeded. A failed rename keeps it for the
        // next attempt.
        patch.delete();   // the patch is spent once the APK is rebuilt
    }

    /**
     * Patch format (gzip): magic, installed size and hash, target size and hash,
     * then ops: 0 ends, 1 copies {@code count} bytes from {@code offset} of the
     * installed APK, 2 copies {@code count} literal bytes from the patch.
     */
    private void applyPatch(File patchFile, File installed, File apkOut) throws PatchUnusable, IOException {
        boolean built = false;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(new FileInputStream(patchFile), 1 << 16), 1 << 16))) {
            try (RandomAccessFile source = new RandomAccessFile(installed, "r");
                 FileOutputStream out = new FileOutputStream(apkOut)) {
                byte[] magic = new byte[PATCH_MAGIC.length];
                in.readFully(magic);
                if (!Arrays.equals(magic, PATCH_MAGIC))
                    throw new PatchUnusable("not a Side City patch");
                long baseSize = in.readLong();
                byte[] hash = new byte[32];
                in.readFully(hash);
                if (baseSize != source.length())
                    throw new PatchUnusable("installed APK is " + source.length()
                            + " bytes, the patch is for " + baseSize);
                long targetSize = in.readLong();
                in.readFully(hash);
                // The manifest size is compared only when the manifest gave one (size > 0).
                if (size > 0 && targetSize != size)
                    throw new PatchUnusable("patch gives " + targetSize + " bytes, apk.json says " + size);

                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[1 << 20];
                speedAt = 0; speed = 0;
                long written = 0, lastTick = 0;
                boolean ended = false;
                // Op 0 marks the end; there is no separate operation count.
                while (!destroyed) {
                    // A truncated stream makes read() return -1. That fails the op check below as
                    // "bad patch op -1", so a patch missing its end op is rejected and not
                    // accepted short.
                    int op = in.read();
                    if (op == 0) {
                        ended = true;
                        break;
                    }
                    if (op != 1 && op != 2)
                        throw new PatchUnusable("bad patch op " + op);
                    long offset = op == 1 ? in.readLong() : 0;
                    long count = in.readLong();
                    // The running total grows inside the condition, so each op is checked against
                    // the target size before any byte is written. A copy op must also stay inside
                    // the installed APK. For example, offset 900 and count 200 on a 1,000-byte
                    // base is rejected.
                    if (count < 0 || (written += count) > targetSize
                            || (op == 1 && (offset < 0 || offset + count > baseSize)))
                        throw new PatchUnusable("bad patch range");
                    if (op == 1) source.seek(offset);
                    for (long left = count; left > 0; ) {
                        int read = (int) Math.min(buffer.length, left);
                        if (op == 1) source.readFully(buffer, 0, read);
                        else in.readFully(buffer, 0, read);
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        left -= read;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastTick > 250) {
                        progress(written, targetSize);
                        lastTick = now;
                    }
                }
                // The loop also stops when destroyed turns true. That exit is an IOException, not
                // PatchUnusable, so closing the lobby never marks the patch as failed.
                if (!ended) throw new IOException("lobby closed");
                if (written != targetSize)
                    throw new PatchUnusable("rebuilt " + written + " of " + targetSize + " bytes");
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) hex.append(String.format(Locale.US, "%02x", b & 0xff));
                // The rebuilt bytes must hash to the full APK's sha256 from the manifest. So a
                // good rebuild is byte-identical to the full download.
                if (!sha.equals(hex.toString()))
                    throw new PatchUnusable("rebuilt APK sha256 mismatch");
                progress(written, targetSize);
                built = true;
            }
        } catch (PatchUnusable error) {
            throw error;
        } catch (IOException error) {
            // A full partition is an environment failure, not proof that the
            // patch file is bad. The download path already shows the space cause
            // and offers retry; the patch file must survive for that retry.
            long space = freeFiles();
            // Rethrowing the plain IOException keeps the patch file for the retry and leaves
            // patchFailed unset. This happens when the lobby closed, or when free space is known
            // and under 64 MB. The download catch then reports the space problem. Only with 64 MB
            // or more free, or unknown space, is the rebuild blamed on the patch.
            if (!destroyed && (space < 0 || space >= 64L * 1024 * 1024))
                throw new PatchUnusable("rebuild failed: " + error);
            throw error;
        } catch (Throwable error) {
            throw new PatchUnusable("rebuild failed: " + error);
        } finally {
            // A partly written output is removed on every failure path, so a half-built APK is
            // never left under the .build name.
            if (!built) apkOut.delete();
        }
    }

    private void ready(File file) {
        main.post(() -> {
            if (destroyed) return;
            apk = file;
            // The bar is forced to 100%, including for a verified APK reused with no download.
            setProgress(1000);
            setPhase(2, "SIAP DIPASANG");
            setStatus("Unduhan selesai. Ketuk PASANG untuk memperbarui Side City.");
            showButton("PASANG", this::install);
            // The installer opens automatically; if Android refuses, the button
            // stays for another try.
            install();
        });
    }

    /**
     * The downloaded APK failed the checks twice. The version is remembered in
     * prefs so the next start does not download it again; PLAY stays open.
     */
    private void broken(String reason) {
        // The pref is written before the UI post, so it survives even if the activity goes away
        // first.
        prefs().edit().putInt(PREF_SKIP, targetCode).apply();
        main.post(() -> {
            ulog('E', "version " + targetCode + " skipped: " + reason);
            state = State.CLEAR;
            stopDrift();
            // The overlay is taken down because this version will not be offered again this run.
            if (overlay != null) root.removeView(overlay);
            overlay = null;
            runPendingPlay();
        });
    }

    private boolean canInstall() {
        // Before API 26 there is no per-app permission to install packages.
        return Build.VERSION.SDK_INT < 26
                || activity.getPackageManager().canRequestPackageInstalls();
    }

    private void install() {
        if (apk == null || destroyed) return;
        if (!canInstall()) {
            waitingPermission = true;
            setPhase(2, "BUTUH IZIN");
            setStatus("Izinkan \"Instal aplikasi tidak dikenal\" untuk Side City, lalu kembali ke sini.");
            showButton("BUKA PENGATURAN", this::install);
            try {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(settings);
            } catch (Throwable error) {
                ulog('W', "unknown sources settings: " + error);
            }
            return;
        }
        // A checkable upfront shortfall is better shown by us than by a vague
        // package parser message. Warned once; the next tap tries anyway.
        // Unknown free space is not treated as zero and does not block install.
        long free = freeSpace();
        // Unknown free space (-1) never blocks. After one warning the next tap goes on to the
        // installer.
        if (free >= 0 && free < spaceNeeded() && !spaceWarned) {
            spaceWarned = true;
            setPhase(2, "MEMORI HP PENUH");
            setStatus("Memori HP kurang untuk memasang: " + mb(free) + " MB kosong, perlu sekitar "
                    + mb(spaceNeeded()) + " MB. Hapus foto, video atau aplikasi lain, lalu ketuk PASANG.");
            showButton("PASANG", this::install);
            ulog('W', "low space: " + free + " free, " + spaceNeeded() + " needed");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // The flag is set only after startActivity returned, so onResume counts a failure only
            // when the installer really opened.
            installerOpened = true;
            setPhase(2, "MEMASANG");
            setStatus("Konfirmasi pemasangan di layar Android.");
            showButton("PASANG", this::install);
            ulog('I', "installer opened for " + targetCode);
        } catch (Throwable error) {
            ulog('E', "installer not opened: " + error);
            setPhase(2, "GAGAL MEMASANG");
            setStatus("Installer tidak bisa dibuka: " + error.getMessage());
            showButton("PASANG", this::install);
        }
    }

    private static long freeSpace() {
        // /data is where the installer needs the room. Unknown (-1) is
        // "not checkable", and will not block.
        try {
            return Environment.getDataDirectory().getUsableSpace();
        } catch (Throwable error) {
            return -1;
        }
    }

    /** Free space on the partition holding the downloads, or -1 when unknown. */
    private long freeFiles() {
        try {
            File dir = activity.getExternalFilesDir(null);
            return dir != null ? dir.getUsableSpace() : -1;
        } catch (Throwable error) {
            return -1;
        }
    }

    /**
     * Logs to Logcat under the ViceUpdate tag and appends the same line to
     * vs_update_log.txt in the external files dir. The file is rotated to
     * vs_update_log_prev.txt above 96 KB.
     */
    private void ulog(char level, String message) {
        if (level == 'E') Log.e(TAG, message);
        else if (level == 'W') Log.w(TAG, message);
        else Log.i(TAG, message);
        try {
            File dir = activity.getExternalFilesDir(null);
            if (dir == null) return;
            // Both the worker threads and the main thread log here, so rotation and append are
            // serialized.
            synchronized (ApkUpdater.class) {
                File file = new File(dir, "vs_update_log.txt");
                // Above 96 KB the current file replaces the previous one, so at most two logs
                // exist.
                if (file.length() > 96 * 1024) {
                    File old = new File(dir, "vs_update_log_prev.txt");
                    old.delete();
                    file.renameTo(old);
                }
                String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
                        .format(new Date()) + " " + level + " " + message + "\n";
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(line.getBytes("UTF-8"));
                }
            }
        } catch (Throwable ignore) {
            // Logging what failed must not fail because of itself.
        }
    }

    /** Estimated room needed to install: twice the APK size plus 150 MB. */
    private long spaceNeeded() {
        // The larger of the manifest size and the file length is used. For example, a 100 MB APK
        // needs 100 × 2 + 150 = 350 MB.
        return Math.max(size, apk != null ? apk.length() : 0L) * 2 + 150L * 1024 * 1024;
    }

    private static long mb(long bytes) {
        // Negative input shows as 0, so unknown space prints "0 MB". 5,000,000 bytes prints 4.
        return Math.max(0L, bytes) / (1024 * 1024);
    }

    /** Last resort when the package installer keeps refusing: the user's own browser. */
    private void openInBrowser() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            ulog('I', "update opened in the browser");
        } catch (Throwable error) {
            ulog('W', "browser not opened: " + error);
            showButton("PASANG", this::install);
        }
    }

    /** FileProvider without the androidx dependency (plain reflection at runtime). */
    private Uri apkUri(File file) throws Exception {
        String authority = activity.getPackageName() + ".provider";
        try {
            Class<?> provider = Class.forName("androidx.core.content.FileProvider");
            Method get = provider.getMethod("getUriForFile",
                    Context.class, String.class, File.class);
            return (Uri) get.invoke(null, activity, authority, file);
        } catch (Throwable missing) {
            // Built by hand: the "external_files" path name plus the file's path
            // relative to the external files dir.
            File dir = activity.getExternalFilesDir(null);
            String relative = file.getCanonicalPath()
                    .substring(dir.getCanonicalPath().length() + 1);
            return Uri.parse("content://" + authority + "/external_files/" + relative);
        }
    }

    // ------------------------------------------------------------------ overlay

    private int dp(float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private TextView label(String text, float sp, int color, String family, int style, float tracking) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setTypeface(Typeface.create(family, style));
        view.setLetterSpacing(tracking);
        view.setIncludeFontPadding(false);
        view.setSingleLine(true);
        return view;
    }

    /**
     * The radius is used in pixels as given; callers convert with dp().
     */
    private static GradientDrawable box(int fill, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radiusDp);
        return drawable;
    }

    private String installedName() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Throwable error) {
            return "?";
        }
    }

    /**
     * Full-screen cover: the loading background with a slow zoom, the brand mark,
     * the version jump, the three steps (UNDUH / PERIKSA / PASANG), progress with
     * speed and remaining time, and an action button for the retry cases.
     */
    private void showOverlay() {
        // A second call only brings the existing overlay to the front, so views are never built
        // twice.
        if (overlay != null) {
            raise();
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(INK);
        // A clickable, focusable cover keeps touches from reaching the lobby beneath.
        overlay.setClickable(true);
        overlay.setFocusable(true);

        // The background image, scaled to cover. RGB_565 (opaque art) halves the bitmap.
        ImageView scene = new ImageView(activity);
        scene.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try (InputStream in = activity.getAssets()
                .open("interfaces/loading/assets/background.jpg")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            scene.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (Throwable error) {
            ulog('W', "update art: " + error);
            // The ink background remains.
        }
        overlay.addView(scene, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Slow zoom between 1 and 1.07 over 16 s, back and forth without end.
        drift = ObjectAnimator.ofPropertyValuesHolder(scene,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.07f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.07f));
        drift.setDuration(16000);
        drift.setRepeatCount(ObjectAnimator.INFINITE);
        drift.setRepeatMode(ObjectAnimator.REVERSE);
        drift.start();

        // Scrim and shades keep the text readable over the image.
        View scrim = new View(activity);
        scrim.setBackgroundColor(0x5907040D);
        overlay.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        View topShade = new View(activity);
        topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xB307040D, 0x0007040D}));
        overlay.addView(topShade, new FrameLayout.LayoutParams(-1, dp(120), Gravity.TOP));
        View bottomShade = new View(activity);
        bottomShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x0007040D, 0x8C07040D, 0xF507040D}));
        overlay.addView(bottomShade, new FrameLayout.LayoutParams(-1, -1));

        // --- top-left: mark + wordmark
        LinearLayout mark = new LinearLayout(activity);
        mark.setOrientation(LinearLayout.HORIZONTAL);
        mark.setGravity(Gravity.CENTER_VERTICAL);
        View slash = new View(activity);
        slash.setBackgroundColor(ACCENT);
        LinearLayout.LayoutParams slashLp = new LinearLayout.LayoutParams(dp(3), dp(30));
        slashLp.rightMargin = dp(12);
        mark.addView(slash, slashLp);
        LinearLayout names = new LinearLayout(activity);
        names.setOrientation(LinearLayout.VERTICAL);
        names.addView(label("SIDE CITY ROLEPLAY", 14, TEXT, "sans-serif-condensed", Typeface.BOLD, .26f));
        TextView tagline = label("PEMBARUAN CLIENT", 10, ACCENT2, "sans-serif-condensed", Typeface.BOLD, .34f);
        tagline.setPadding(0, dp(5), 0, 0);
        names.addView(tagline);
        mark.addView(names);
        FrameLayout.LayoutParams markLp = new FrameLayout.LayoutParams(
                -2, -2, Gravity.TOP | Gravity.START);
        markLp.leftMargin = dp(40);
        markLp.topMargin = dp(28);
        overlay.addView(mark, markLp);

        // --- top-right: mandatory notice + version jump
        LinearLayout meta = new LinearLayout(activity);
        meta.setOrientation(LinearLayout.HORIZONTAL);
        meta.setGravity(Gravity.CENTER_VERTICAL);
        TextView badge = label("WAJIB", 10, TEXT, "sans-serif-condensed", Typeface.BOLD, .24f);
        badge.setBackground(box(0xE67C3AED, dp(3)));
        badge.setPadding(dp(9), dp(6), dp(9), dp(6));
        meta.addView(badge);
        TextView jump = label("v" + installedName() + "   \u2192   v" + targetName,
                11, TEXT, "sans-serif-condensed", Typeface.BOLD, .10f);
        GradientDrawable jumpBox = box(0x66000000, dp(3));
        jumpBox.setStroke(Math.max(1, dp(1f)), 0x33FFFFFF);
        jump.setBackground(jumpBox);
        jump.setPadding(dp(12), dp(6), dp(12), dp(6));
        LinearLayout.LayoutParams jumpLp =
                new LinearLayout.LayoutParams(-2, -2);
        jumpLp.leftMargin = dp(8);
        meta.addView(jump, jumpLp);
        FrameLayout.LayoutParams metaLp = new FrameLayout.LayoutParams(
                -2, -2, Gravity.TOP | Gravity.END);
        metaLp.rightMargin = dp(40);
        metaLp.topMargin = dp(32);
        overlay.addView(meta, metaLp);

        // --- bottom: the three steps, a big mode title and percentage
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        LinearLayout head = new LinearLayout(activity);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.BOTTOM);
        LinearLayout stage = new LinearLayout(activity);
        stage.setOrientation(LinearLayout.VERTICAL);
        LinearLayout stepRow = new LinearLayout(activity);
        stepRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < STEPS.length; i++) {
            final TextView step = label(String.format(Locale.US, "%02d  %s", i + 1, STEPS[i]),
                    11, DIM, "sans-serif-condensed", Typeface.BOLD, .20f);
            LinearLayout.LayoutParams stepLp =
                    new LinearLayout.LayoutParams(-2, -2);
            if (i > 0) stepLp.leftMargin = dp(22);
            stepRow.addView(step, stepLp);
            steps[i] = step;
        }
        stage.addView(stepRow);
        title = label("MENGUNDUH", 30, TEXT, "sans-serif-condensed", Typeface.BOLD, .03f);
        title.setPadding(0, dp(8), 0, 0);
        stage.addView(title);
        head.addView(stage, new LinearLayout.LayoutParams(0, -2, 1));
        pct = label("", 46, TEXT, "sans-serif-condensed", Typeface.NORMAL, 0);
        pct.setFontFeatureSettings("tnum");
        head.addView(pct);
        bottom.addView(head);

        // The bar: gradient fill on a faint track, 4 dp high.
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF6D28D9, ACCENT, ACCENT2});
        LayerDrawable barDrawable = new LayerDrawable(new Drawable[]{
                box(0x26FFFFFF, 0f),
                new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        barDrawable.setId(0, android.R.id.background);
        barDrawable.setId(1, android.R.id.progress);
        bar.setProgressDrawable(barDrawable);
        LinearLayout.LayoutParams barLp =
                new LinearLayout.LayoutParams(-1, Math.max(3, dp(4)));
        barLp.topMargin = dp(12);
        bottom.addView(bar, barLp);

        LinearLayout foot = new LinearLayout(activity);
        foot.setOrientation(LinearLayout.HORIZONTAL);
        foot.setGravity(Gravity.CENTER_VERTICAL);
        foot.setMinimumHeight(dp(40));
        status = label("Menyiapkan pembaruan...", 13, MUTE, "sans-serif", Typeface.NORMAL, 0);
        status.setSingleLine(false);
        status.setMaxLines(2);
        foot.addView(status, new LinearLayout.LayoutParams(0, -2, 1));
        stats = label("", 12, MUTE, "sans-serif-condensed", Typeface.BOLD, .06f);
        stats.setFontFeatureSettings("tnum");
        LinearLayout.LayoutParams statsLp =
                new LinearLayout.LayoutParams(-2, -2);
        statsLp.leftMargin = dp(16);
        foot.addView(stats, statsLp);
        button = label("", 14, TEXT, "sans-serif-condensed", Typeface.BOLD, .18f);
        button.setGravity(Gravity.CENTER);
        button.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF6D28D9, ACCENT}));
        button.setPadding(dp(30), dp(12), dp(30), dp(12));
        button.setVisibility(View.GONE);
        button.setOnClickListener(view -> {
            if (buttonAction != null) buttonAction.run();
        });
        LinearLayout.LayoutParams buttonLp =
                new LinearLayout.LayoutParams(-2, -2);
        buttonLp.leftMargin = dp(18);
        foot.addView(button, buttonLp);
        LinearLayout.LayoutParams footLp =
                new LinearLayout.LayoutParams(-1, -2);
        footLp.topMargin = dp(10);
        bottom.addView(foot, footLp);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(
                -1, -2, Gravity.BOTTOM);
        bottomLp.leftMargin = dp(40);
        bottomLp.rightMargin = dp(40);
        bottomLp.bottomMargin = dp(24);
        overlay.addView(bottom, bottomLp);

        // This gives the percentage text its first value, "0%" for a new bar.
        setProgress(bar.getProgress());
        applyPhase();
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        overlay.bringToFront();
    }

    /** Highlights step {@code value} and sets the big mode title. */
    private void setPhase(int value, String modeTitle) {
        // Workers call this too, so the state and the views are changed only on the main thread.
        main.post(() -> {
            phase = value;
            if (title != null) title.setText(modeTitle);
            applyPhase();
        });
    }

    private void applyPhase() {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == null) continue;
            // For phase 1, step 0 takes ACCENT2 as done, step 1 TEXT as current, and step 2 DIM as
            // still ahead.
            steps[i].setTextColor(i < phase ? ACCENT2 : i == phase ? TEXT : DIM);
        }
    }

    private void stopDrift() {
        if (drift != null) drift.cancel();
        drift = null;
    }

    private void setStatus(String text) {
        main.post(() -> {
            if (status != null) status.setText(text);
        });
    }

    private void setProgress(int value) {
        if (bar != null) bar.setProgress(value);
        if (pct != null) {
            // Example: 537 shows "53%", with the percent sign at 45% of the text size.
            SpannableString text = new SpannableString(value / 10 + "%");
            text.setSpan(new RelativeSizeSpan(.45f), text.length() - 1, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pct.setText(text);
        }
    }

    /** Called from the worker thread; exponentially smoothed speed gives the remaining time. */
    private void progress(long done, long total) {
        long now = SystemClock.elapsedRealtime();
        // The baseline resets on the first sample or when the count went down, for example after a
        // restart or when a patch phase begins.
        if (speedAt == 0 || done < speedBytes) {
            speedAt = now;
            speedBytes = done;
        } else if (now - speedAt >= 500) {
            // Example: 2 MB in 500 ms gives a raw 4 MB/s. With 2 MB/s before, the smoothed speed
            // becomes 2 × 0.7 + 4 × 0.3 = 2.6 MB/s.
            double raw = (done - speedBytes) * 1000.0 / (now - speedAt);
            speed = speed <= 0 ? raw : speed * .7 + raw * .3;
            speedAt = now;
            speedBytes = done;
        }
        // Progress is in thousandths. For example, 30 MB of 120 MB gives 250.
        int value = total > 0 ? (int) Math.min(1000, done * 1000 / total) : 0;
        StringBuilder line = new StringBuilder();
        if (total > 0) {
            line.append(String.format(Locale.US, "%.1f / %.1f MB",
                    done / 1048576.0, total / 1048576.0));
        } else {
            line.append(String.format(Locale.US, "%.1f MB", done / 1048576.0));
        }
        // The time left is shown only above 1 KB/s and with a known total. For example, 90 MB left
        // at 3 MB/s shows 0:30.
        if (speed > 1024 && done < total) {
            long remaining = (long) ((total - done) / speed);
            line.append(String.format(Locale.US, "   \u00b7   %.1f MB/s   \u00b7   SISA %d:%02d",
                    speed / 1048576.0, remaining / 60, remaining % 60));
        }
        String text = line.toString();
        main.post(() -> {
            setProgress(value);
            if (stats != null) stats.setText(text);
            // The status line is replaced only during the download phase, so check and install
            // messages stay.
            if (status != null && phase == 0)
                status.setText("Jangan tutup aplikasi sampai pembaruan selesai.");
        });
    }

    private void showButton(String label, Runnable action) {
        main.post(() -> {
            // The action is stored even before the button view exists. It takes effect once the
            // overlay is built.
            buttonAction = action;
            if (button != null) {
                button.setText(label);
                button.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideButton() {
        main.post(() -> {
            buttonAction = null;
            if (button != null) button.setVisibility(View.GONE);
        });
    }

    // ------------------------------------------------------------------ helpers

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private boolean hasAsset(String path) {
        try {
            InputStream in = activity.getAssets().open(path);
            if (in != null) in.close();
            return true;
        } catch (Throwable error) {
            return false;
        }
    }

    private int installedCode() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Throwable error) {
            // An unreadable installed version counts as the highest possible. The check then sees
            // the app as up to date, and PLAY is never blocked by it.
            return Integer.MAX_VALUE;
        }
    }

    /** The "update" folder in the external files dir, created on demand. */
    private File updateDir() throws IOException {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) throw new IOException("no external files dir");
        dir = new File(dir, "update");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }

    private void cleanFiles() {
        try {
            File dir = activity.getExternalFilesDir(null);
            if (dir == null) return;
            File[] files = new File(dir, "update").listFiles();
            if (files == null) return;
            // Only files in the update folder are deleted. The logs in the parent folder stay.
            for (File file : files) file.delete();
        } catch (Throwable ignore) {}
    }

    private static HttpURLConnection open(String source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        // An unanswered server fails after 8 s to connect or 20 s without data, and the user gets
        // the retry button.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        return connection;
    }

    private static String httpText(String source) throws IOException {
        // The timestamp query makes every check fetch a fresh manifest past any cache.
        HttpURLConnection connection = open(source + "?t=" + System.currentTimeMillis());
        try {
            int code = connection.getResponseCode();
            if (code == 404) throw new FileNotFoundException(source);
            if (code != 200) throw new IOException("HTTP " + code);
            try (InputStream in = connection.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    // A body over 64 KB aborts the check, and the check then clears.
                    if (out.size() > 64 * 1024) throw new IOException("apk.json too big");
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1 << 20];
            int read;
            while ((read = in.read(buffer)) > 0) digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format(Locale.US, "%02x", b & 0xff));
        return hex.toString();
    }

    private String verify(File file) {
        try {
            // The cheap size test runs first, then the hash, then the package parser.
            if (size > 0 && file.length() != size)
                return "size " + file.length() + " != " + size;
            if (!sha.equals(sha256(file))) return "sha256 mismatch";
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null) return "not an APK";
            if (!activity.getPackageName().equals(archive.packageName))
                return "package " + archive.packageName;
            if (archive.versionCode != targetCode)
                return "versionCode " + archive.versionCode + " != " + targetCode;
            // The archive must carry the installed build's signing key when both are known.
            Signature[] installed = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            // The key comparison is skipped when either side's signatures are unavailable.
            if (archive.signatures != null && archive.signatures.length > 0
                    && installed != null && installed.length > 0
                    && !Arrays.equals(archive.signatures, installed))
                return "signed with another key";
            return null;
        } catch (Throwable error) {
            // Any exception becomes a problem text, which callers treat as a rejected file.
            return "check failed: " + error;
        }
    }

    private static String readSmall(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[256];
            int read = in.read(buffer);
            // The file is read in one 256-byte read and trimmed, so a trailing newline in the key
            // still matches.
            return read > 0 ? new String(buffer, 0, read, "UTF-8").trim() : "";
        } catch (Throwable ignore) {
            return "";
        }
    }

    private static void writeSmall(File file, String value) {
        try (OutputStream out = new FileOutputStream(file)) {
            // A failed write is ignored. The next run then finds no matching key and wipes the
            // folder again.
            out.write(value.getBytes("UTF-8"));
        } catch (Throwable ignore) {}
    }
}
