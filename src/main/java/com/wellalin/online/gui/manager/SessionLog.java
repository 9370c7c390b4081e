/*
 * Copies this process's filtered logcat output into a per-session text file, keeping the previous
 * session's file as a backup, and adds its own timing, network-status and thermal lines through
 * Log. start rotates the files and launches logcat, then starts a low-priority daemon thread that
 * calls AnrLog.save and then copy, which streams lines into the file up to a 3 MB cap. When logcat
 * yields too little or goes silent, copy starts fresh logcat runs or hands the file to a native
 * writer. mark, netStatus and netLost log under this class's tag, which is in the filter, so their
 * lines reach the same file while logcat is read. Most shared static state is guarded by the class
 * lock; the fields that copy and the watchdog thread share are volatile.
 */
package com.wellalin.online.gui.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.wellalin.online.core.ClientOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class SessionLog {
    private static final String TAG = "VSSessionLog";
    /**
     * start renames the current session file to the previous-session name, so only one older
     * session is kept.
     */
    static final String FILE = "vs_session_log.txt";
    static final String PREV = "vs_session_log_prev.txt";
    /**
     * If a file with this name exists in the log directory, start launches no logcat and copy goes
     * straight to the native-writer branch.
     */
    static final String TEST_FLAG = "selflog_test";
    /**
     * Cap is 3 * 1024 * 1024 = 3,145,728 bytes; after total passes it, lines are still read, so
     * logcat keeps draining, but they are not written.
     */
    private static final long MAX_BYTES = 3L * 1024 * 1024;

    /**
     * logcat filterspecs in tag:priority form; "*:F" sets every tag not listed here to fatal-only.
     */
    private static final String[] FILTER = {
            "VSVoice:V", "VSRadioSnd:V", "VSSessionLog:V", "KeybindsMenu:V",
            "ViceSideNative:I", "LOG:I", "SAMP:V",
            "VoiceRecorder:V",
            "AudioRecord:W", "AudioTrack:E", "AAudio:W",
            "OpenSLES:W", "libOpenSLES:W",
            "RuntimeOverlayBridge:I", "CefOverlayManager:W",
            "AndroidRuntime:E", "libc:F", "DEBUG:F", "*:F",

            "flutter:I", "WellalinHudState:I", "ViceSideHudState:I",
            "Dialog:W", "VsMusic:I", "PhoneMusic:I",
            "VSGpuFix:I",
            "VSBoot:I",
    };

    /**
     * Current logcat process; copy replaces it on each retry, and the watchdog stops once it no
     * longer matches the process it watches.
     */
    private static Process sProcess;
    /**
     * Set only after the process launch has succeeded, so a start that throws earlier can be
     * retried by a later call.
     */
    private static boolean sStarted;

    private SessionLog() {}

    /**
     * Any Throwable, including UnsatisfiedLinkError when the native method is not available,
     * counts as false so that copy takes its fallback branch.
     */
    private static boolean mirror(File f) {
        try {
            return nativeMirror(f.getAbsolutePath());
        } catch (Throwable t) {
            Log.w(TAG, "game log writer not available: " + t);
            return false;
        }
    }

    /**
     * Builds "logcat -v time --pid=<own pid> -T <tail>" followed by every FILTER entry, so the
     * array holds FILTER.length + 6 items; start passes "2000" to replay buffered lines, and
     * retries pass "1" so few lines are repeated.
     */
    private static String[] command(String tail) {
        String[] cmd = new String[FILTER.length + 6];
        cmd[0] = "logcat";
        cmd[1] = "-v";
        cmd[2] = "time";
        cmd[3] = "--pid=" + android.os.Process.myPid();
        cmd[4] = "-T";
        cmd[5] = tail;
        System.arraycopy(FILTER, 0, cmd, 6, FILTER.length);
        return cmd;
    }

    /**
     * Does nothing when already started or when context is null; every failure is only logged, so
     * callers never see an exception.
     */
    public static synchronized void start(Context context) {
        if (sStarted || context == null) return;

        ClientOptions.BootLog.step(context, "session log starts (the boot steps end here)");
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) dir = context.getFilesDir();
            File out = new File(dir, FILE);
            File prev = new File(dir, PREV);

            // The old previous file is removed first so the rename has a free target; if the
            // rename still fails, the current file is deleted.
            if (out.isFile()) {

                prev.delete();
                if (!out.renameTo(prev)) out.delete();
            }

            boolean testMode = new File(dir, TEST_FLAG).exists();
            Process p = null;
            if (!testMode) {
                // Merging stderr into stdout lets copy read logcat's error messages from the same
                // stream.
                p = new ProcessBuilder(command("2000"))
                        .redirectErrorStream(true)
                        .start();
            }
            sProcess = p;
            sStarted = true;
            // The threads keep the application context rather than the caller's context.
            Context app = context.getApplicationContext();
            // p is assigned after declaration, so the lambda needs this single-assignment copy.
            Process proc = p;
            Thread t = new Thread(() -> {
                // Runs on the log thread before copy, so it finishes before copy opens the file.
                AnrLog.save(app);
                copy(out, proc, testMode);
            }, TAG);
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            Log.i(TAG, "writing " + out + (testMode ? " (test: logcat off)" : ""));
            // mark ignores repeated calls, so this first start sets the reference time that every
            // later timing is measured from.
            mark(T_GAME_INIT);
            startThermal(app);
        } catch (Throwable t) {
            Log.w(TAG, "session log not started: " + t);
        }
    }

    public static final int T_GAME_INIT = 0;
    public static final int T_LOGIN_SENT = 1;
    public static final int T_INGAME = 2;
    public static final int T_LOAD_HIDDEN = 3;

    /**
     * Uptime in ms per milestone, indexed by the T_ constants; 0 means not reached yet.
     */
    private static final long[] sMark = new long[4];
    private static boolean sLoadLogged;

    /**
     * Only the first mark of each milestone counts, and out-of-range indices are ignored. Example:
     * init 10,000, login 14,500, in-game 21,000, hidden 23,000 gives "login sent 4500 ms, in-game
     * 11000 ms, loading hidden 13000 ms".
     */
    public static synchronized void mark(int which) {
        if (which < 0 || which >= sMark.length || sMark[which] != 0L) return;
        sMark[which] = SystemClock.uptimeMillis();
        if (sMark[T_INGAME] != 0L && sMark[T_LOAD_HIDDEN] != 0L) logLoad();
    }

    /**
     * Logs at most once per process; the thermal thread also calls it once in-game is set, and a
     * milestone still unset then prints -1.
     */
    private static synchronized void logLoad() {
        if (sLoadLogged || sMark[T_INGAME] == 0L) return;
        sLoadLogged = true;
        long init = sMark[T_GAME_INIT];
        long start = -1L;
        try {
            // This call exists from API 24; on older systems the Throwable is swallowed and start
            // stays -1.
            start = android.os.Process.getStartUptimeMillis();
        } catch (Throwable ignored) {}
        // Example: process start 8,200 and init 10,000 give 1800; -1 if either value is missing.
        long procToInit = (start < 0L || init == 0L) ? -1L : init - start;
        Log.i(TAG, "[LOAD] game init " + procToInit
                + " ms after process start; since game init: login sent "
                + since(T_LOGIN_SENT, init) + " ms, in-game "
                + since(T_INGAME, init) + " ms, loading hidden "
                + since(T_LOAD_HIDDEN, init) + " ms");
    }

    private static long since(int which, long init) {
        return sMark[which] == 0L || init == 0L ? -1L : sMark[which] - init;
    }

    /**
     * Counters live for the whole process and are never reset, so "x3" means the third such status
     * since launch.
     */
    private static int sNetTries;
    private static int sNetFull;
    private static int sNetNoAnswer;
    private static String sNetLostLast;

    /**
     * The checks run top to bottom and the first match wins, so a message containing both a
     * full-server phrase and a queue keyword is counted as full. A null status becomes empty and
     * is logged as "status". The overlay call happens after the synchronized block, so the overlay
     * code never runs under this class's lock.
     */
    public static void netStatus(String status) {
        String msg = status == null ? "" : status.replace('\n', ' ').trim();
        String low = msg.toLowerCase(Locale.ROOT);
        String overlay = null;
        synchronized (SessionLog.class) {
            String kind;
            if (low.startsWith("conectando") || low.startsWith("menghubungkan")) {
                kind = "connecting";
                sNetTries++;
            } else if (low.startsWith("autenticando") || low.startsWith("autentikasi")) {
                kind = "authenticating";
            } else if (low.startsWith("estamos aguardando") || low.contains("server penuh")) {
                // The pre-increment makes the first occurrence read "x1".
                kind = "SERVER FULL (no free connection slot, RakNet NO_FREE_INCOMING_CONNECTIONS)"
                        + " x" + (++sNetFull) + ", the game retries";
                overlay = "Server penuh, mencoba lagi (" + sNetFull + ")...";
            } else if (low.contains("falhou") || low.startsWith("koneksi gagal")) {
                kind = "NO ANSWER from the server (RakNet CONNECTION_ATTEMPT_FAILED)"
                        + " x" + (++sNetNoAnswer) + ", the game retries";
                overlay = "Server belum menjawab, mencoba lagi (" + sNetNoAnswer + ")...";
            } else if (low.contains("bloqueado") || low.contains("diblokir")) {
                kind = "BANNED: this IP is blocked by the server (RakNet CONNECTION_BANNED)";
                overlay = "Koneksi ditolak server (IP diblokir).";
            } else if (low.contains("senha")) {
                kind = "WRONG server password (RakNet INVALID_PASSWORD)";
            } else if (low.startsWith("entrando") || low.startsWith("masuk ke")) {
                kind = "accepted: joining the game";
            } else if (low.contains("reiniciando") || low.contains("restarting")) {
                kind = "server restarting";
            } else if (low.contains("pessoas na sua frente") || low.contains("fila")) {
                kind = "queue";
            } else if (low.contains("perdida") || low.contains("terputus")
                    || low.contains("encerrada")) {
                kind = "connection LOST";
            } else {
                kind = "status";
            }
            // Prints -1 when start never recorded game init.
            long init = sMark[T_GAME_INIT];
            Log.i(TAG, "[NET] " + kind + " | \"" + msg + "\" | try " + sNetTries
                    + " | +" + (init == 0L ? -1L : SystemClock.uptimeMillis() - init)
                    + " ms since game init");
        }
        if (overlay != null) CefOverlayManager.onNetRetry(overlay);
    }

    /**
     * Logs only when the shown flag, message or detail differ from the previous call. The first
     * call is recorded but not logged if the screen is hidden. Example: (false,a,b), (true,a,b),
     * (true,a,b), (false,a,b) logs "shown" once, then "hidden".
     */
    public static synchronized void netLost(
            boolean shown, String message, String detail) {
        String key = (shown ? '1' : '0') + oneLine(message) + '|' + oneLine(detail);
        if (key.equals(sNetLostLast)) return;
        boolean first = sNetLostLast == null;
        sNetLostLast = key;
        if (first && !shown) return;
        Log.i(TAG, "[NET] connection lost screen " + (shown ? "shown" : "hidden")
                + " | \"" + oneLine(message) + "\" | \"" + oneLine(detail) + "\"");
    }

    private static String oneLine(String s) {
        return s == null ? "" : s.replace('\n', ' ').trim();
    }

    /**
     * Every 60 s, while the app is at least visible, logs the thermal status and battery
     * temperature. The loop ends for good on the first read error or on interruption.
     */
    private static void startThermal(Context context) {
        Thread t = new Thread(() -> {
            try {
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                while (true) {
                    Thread.sleep(60_000L);
                    try {

                        // Logs the load timing even when the loading-hidden milestone never
                        // arrives.
                        if (sMark[T_INGAME] != 0L && !sLoadLogged) logLoad();
                        // Fills info with this process's importance, which the check below uses.
                        ActivityManager.getMyMemoryState(info);
                        // only log while the app is visible
                        if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            continue;
                        }
                        int status = -1;
                        // getCurrentThermalStatus exists from API 29; on older systems status
                        // stays -1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            if (pm != null) status = pm.getCurrentThermalStatus();
                        }
                        // A null receiver returns the current sticky battery intent without
                        // registering anything.
                        Intent battery = context.registerReceiver(null, batteryFilter);
                        // The temperature is in tenths of a degree: 347 prints "34.7C"; -25 gives
                        // -25/10 = -2 and -25%10 = -5, printed as "-2.5C".
                        int decideg = battery != null
                                ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE)
                                : Integer.MIN_VALUE;
                        Log.i(TAG, "[THERMAL] status=" + status
                                + " batt=" + (decideg == Integer.MIN_VALUE
                                ? "?" : (decideg < 0 ? "-" : "") + Math.abs(decideg / 10)
                                + "." + Math.abs(decideg % 10)) + "C");
                    } catch (Throwable e) {
                        Log.w(TAG, "[THERMAL] not read: " + e);
                        return;
                    }
                }
            } catch (Throwable ignored) {}
        }, "VSThermal");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private static final long QUIET_MS = 60_000L;
    private static final int QUIET_FEW_LINES = 400;
    /**
     * Written by the copy thread and read by the watchdog thread, so both are volatile.
     */
    private static volatile long sLastLineAt;
    private static volatile int sFirstLines;
    private static volatile boolean sFirstQuiet;

    // Kills the first logcat if it stays silent for QUIET_MS before QUIET_FEW_LINES lines arrived.
    private static void watchFirst(Process p) {
        // Reset before the watcher starts so it never sees values from an earlier run.
        sLastLineAt = SystemClock.uptimeMillis();
        sFirstLines = 0;
        sFirstQuiet = false;
        Thread w = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(10_000L);
                    if (p != sProcess) return;
                    // Once 400 lines have arrived, logcat is treated as working and no longer
                    // watched.
                    if (sFirstLines >= QUIET_FEW_LINES) return;
                    if (SystemClock.uptimeMillis() - sLastLineAt >= QUIET_MS) {
                        // Set before destroy so that when copy's read ends, it already sees the
                        // silence flag and treats the stop as a quiet logcat rather than an error.
                        sFirstQuiet = true;
                        p.destroy();
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
        }, TAG + "Watch");
        w.setDaemon(true);
        w.setPriority(Thread.MIN_PRIORITY);
        w.start();
    }

    // Copies logcat output to the file; when logcat is unusable, hands the file to the native writer.
    private static void copy(File out, Process p, boolean testMode) {
        // Only the first process is kept here for the final destroy; each retry's process is
        // destroyed in the inner finally.
        Process first = p;
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            final int MAX_ATTEMPTS = 3;
            long total = 0;
            boolean giveUp = false;
            // Attempts 0 to 3 give at most four logcat runs.
            for (int attempt = 0; attempt <= MAX_ATTEMPTS; attempt++) {
                int lines = 0;
                if (p != null) {
                    if (attempt == 0) watchFirst(p);
                    IOException readErr = null;
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(
                            p.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = r.readLine()) != null) {
                            lines++;
                            // Only the first run feeds the watchdog's counters.
                            if (attempt == 0) {
                                sFirstLines = lines;
                                sLastLineAt = SystemClock.uptimeMillis();
                            }
                            if (total > MAX_BYTES) continue;
                            if (line.endsWith(" loaded from mobile")) continue;
                            line = line.replace("wellalin", "viceside")
                                    .replace("Wellalin", "ViceSide")
                                    .replace("WELLALIN", "VICESIDE");
                            byte[] b = (line + '\n').getBytes(StandardCharsets.UTF_8);
                            os.write(b);
                            total += b.length;
                            // The cap note is written only on the line that crosses the cap,
                            // because later lines are skipped earlier in the loop.
                            if (total > MAX_BYTES) {
                                os.write(("----- log penuh (" + (MAX_BYTES >> 20)
                                        + " MB), baris berikutnya tidak disimpan -----\n")
                                        .getBytes(StandardCharsets.UTF_8));
                            }
                            // Flushing each line means a crash loses at most the line being
                            // written.
                            os.flush();
                        }
                    } catch (IOException e) {
                        readErr = e;
                    } finally {
                        // Ends the logcat process whether the stream hit end-of-file or an error.
                        p.destroy();
                    }
                    // Any other read error goes to the outer catch, which stops the session log.
                    if (readErr != null && !(attempt == 0 && sFirstQuiet)) throw readErr;
                }
                boolean quiet = attempt == 0 && sFirstQuiet;
                // Hand-off happens once, below the cap, when the first run gave under 20 lines or
                // went quiet, or after the last attempt. Example: a first logcat that ends after 5
                // lines triggers it.
                if (!giveUp && total <= MAX_BYTES && (attempt == 0 && (lines < 20 || quiet)
                        || attempt >= MAX_ATTEMPTS)) {
                    if (quiet) {
                        os.write(("----- logcat diam " + 60 + " detik setelah " + lines
                                + " baris (HP ini membatasi log) -----\n")
                                .getBytes(StandardCharsets.UTF_8));
                    }
                    os.write(("----- logcat tidak bisa dibaca di HP ini: log ditulis langsung"
                            + " oleh game -----\n").getBytes(StandardCharsets.UTF_8));
                    // The stream is closed before the native writer is asked to take over the same
                    // path.
                    os.close();
                    if (mirror(out)) {
                        Log.i(TAG, "logcat ended after " + lines + " lines: libviceside writes " + out);
                        return;
                    }
                    // When the native writer is unavailable, the file is reopened in append mode;
                    // giveUp lets retries go on but prevents a second hand-off.
                    os = new FileOutputStream(out, true);
                    os.write(("----- (game ini belum bisa menulis log sendiri:"
                            + " libviceside lama) -----\n").getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    // In test mode there is no logcat to retry, so the copy ends here.
                    if (testMode) return;
                    giveUp = true;
                }
                // Notes a retry, or after the last attempt notes that logcat could not be read.
                if (total <= MAX_BYTES) {
                    os.write((attempt < MAX_ATTEMPTS
                            ? "----- logcat berhenti setelah " + lines
                              + " baris (HP ini membatasi log), coba lagi "
                              + (attempt + 1) + "/" + MAX_ATTEMPTS + " -----\n"
                            : "----- logcat tidak bisa dibaca di HP ini; crash tetap tercatat"
                              + " di vs_crash.txt -----\n").getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
                if (attempt >= MAX_ATTEMPTS) return;
                // Waits 5, 10 and then 15 seconds before attempts 1, 2 and 3.
                Thread.sleep((attempt + 1) * 5000L);
                p = new ProcessBuilder(command("1"))
                        .redirectErrorStream(true)
                        .start();
                // Replacing sProcess also stops the first run's watchdog.
                sProcess = p;
            }
        } catch (Throwable t) {
            Log.w(TAG, "session log stopped: " + t);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ignored) {}
            }
            // Destroys the first process again in case copy left through an exception before its
            // inner finally ran.
            if (first != null) first.destroy();
        }
    }

    private static native boolean nativeMirror(String path);
}
