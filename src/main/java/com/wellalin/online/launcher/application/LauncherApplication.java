/*
 * Runs process-wide startup: it starts bundle extraction, sets up a shared context once, enables
 * Crashlytics, then reports previous process exits that Android recorded after the last reported
 * timestamp. A timestamp kept in private preferences stops an exit from being reported twice
 * across launches. recordNativeAbort parses native-crash traces into custom keys, log lines and a
 * synthetic exception that groups similar aborts. Last, it registers activity tracking, configures
 * and initializes the SDK client, and requests notification permission.
 */
package com.wellalin.online.launcher.application;

import app.core.ActivityTracker;
import app.core.AppContext;
import app.core.AppDefaults;
import app.core.BundleExtractor;
import app.core.CleanupTask;
import app.core.ContextHolder;
import app.core.ContextProvider;
import app.core.CrashSetup;
import app.core.DispatchConfig;
import app.core.ExitInfoReader;
import app.core.LazySdk;
import app.core.LogLevel;
import app.core.MarkedException;
import app.core.NotificationsApi;
import app.core.PermissionCallback;
import app.core.PermissionState;
import app.core.SdkClient;
import app.core.SdkHolder;
import app.core.StringFormat;
import app.core.TombstoneReport;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LauncherApplication extends Application {

    /**
     * The preferences file and key hold the timestamp of the newest exit already reported; the
     * value is 0 until something is reported.
     */
    private static final String PREFS_NAME = "exit_reasons";
    private static final String PREF_LAST_TIMESTAMP = "last_timestamp";
    public static final int INITIAL_STATE = 0;

    /**
     * Caps the trace bytes that recordNativeAbort buffers at 8 MiB (8388608 bytes).
     */
    private static final int MAX_ARTIFACT = 8 * 1024 * 1024;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Any failure here is swallowed so the rest of startup still runs.
        try {
            BundleExtractor.extractBundleAsync(this);
        } catch (Throwable ignored) {
        }

        // One-time setup of the shared application context
        if (ContextHolder.initialized.compareAndSet(false, true)) {
            // Only the caller that flips the flag from false to true gets here, so a repeated
            // onCreate neither reassigns the context nor queues a second CleanupTask.
            ContextHolder.appContext = getApplicationContext();
            ContextHolder.executor.execute(new CleanupTask(4));
        }
        CrashSetup.install(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // ApplicationExitInfo exists from API 30. The whole block is wrapped so that a failure
        // while reading or reporting exits cannot stop startup.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    List<ApplicationExitInfo> history = ExitInfoReader.historicalReasons(am, getPackageName());
                    if (history != null && !history.isEmpty()) {
                        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        // Exits at or before this timestamp were reported on an earlier launch; a
                        // stored value of 0 lets every entry through.
                        long lastReported = prefs.getLong(PREF_LAST_TIMESTAMP, 0);
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        long newest = lastReported;
                        // newest keeps the largest timestamp seen, so the saved value is right
                        // whatever order the list arrives in.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            ApplicationExitInfo info = history.get(i);
                            long ts = info.getTimestamp();
                            if (ts <= lastReported) continue;
                            if (ts > newest) newest = ts;

                            int reason = info.getReason();
                            long rss = info.getRss();
                            long pss = info.getPss();
                            // getRss and getPss report kilobytes, so dividing by 1024 gives the
                            // MiB figures; for example, 524288 kB becomes 512.
                            long rssKb = rss / 1024L;
                            long pssKb = pss / 1024L;
                            String resumo = "exit anterior: motivo=" + reasonName(reason) + " rss=" + rssKb + "MiB pss=" + pssKb + "MiB importancia=" + info.getImportance() + " desc=" + info.getDescription();

                            crashlytics.log(resumo);
                            // A custom key keeps only its last value, so after the loop these keys
                            // describe the last entry processed, while each entry still gets its
                            // own log line.
                            crashlytics.setCustomKey("exit_anterior", reasonName(reason));
                            crashlytics.setCustomKey("exit_anterior_rss_mib", (int) rssKb);
                            crashlytics.setCustomKey("exit_anterior_pss_mib", (int) pssKb);

                            // Only low-memory and excessive-resource exits are also recorded as
                            // non-fatal exceptions carrying the summary.
                            if (reason == ApplicationExitInfo.REASON_LOW_MEMORY || reason == ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE) {
                                crashlytics.recordException(new MarkedException(resumo));
                            }

                            if (reason == ApplicationExitInfo.REASON_CRASH_NATIVE && Build.VERSION.SDK_INT >= 31) {
                                recordNativeAbort(crashlytics, info, rss);
                            }
                        }
                        // The preference is written only when a newer exit was seen.
                        if (newest != lastReported) {
                            prefs.edit().putLong(PREF_LAST_TIMESTAMP, newest).apply();
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        FirebaseCrashlytics.getInstance().setCustomKey("app_state", "starting");
        ActivityTracker tracker = new ActivityTracker();
        tracker.state = INITIAL_STATE;
        registerActivityLifecycleCallbacks(tracker);

        // The log level is set before initWithContext, and notifications are fetched only after
        // initialization.
        LazySdk sdk = SdkHolder.sdk;
        ((SdkClient) sdk.getValue()).getDebug().setLogLevel(LogLevel.VERBOSE);
        ((SdkClient) sdk.getValue()).initWithContext(this, "YOUR_APP_ID");
        NotificationsApi notifications = ((SdkClient) sdk.getValue()).getNotifications();
        PermissionState state = new PermissionState();
        DispatchConfig config = AppDefaults.DEFAULT;
        AppContext context = ContextProvider.context;
        notifications.requestPermission(true, new PermissionCallback(context, state));
    }


    /**
     * Returns quietly if there is no trace stream or if anything fails, so it never throws into
     * onCreate.
     */
    public static void recordNativeAbort(FirebaseCrashlytics crashlytics, ApplicationExitInfo info, long rss) {
        try (InputStream is = info.getTraceInputStream()) {
            if (is == null) return;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            // The size check comes before each write, so the buffer can pass the cap by less than
            // one 16 KiB chunk, to at most 8 MiB + 16383 bytes.
            while ((n = is.read(buf)) > 0 && baos.size() < MAX_ARTIFACT) {
                baos.write(buf, 0, n);
            }
            TombstoneReport ev = TombstoneReport.parse(baos.toByteArray());

            // Reporting goes ahead only if the trace has an abort message, signal 6 or a cause.
            boolean viavel = !ev.abortMessage.isEmpty() || ev.signal == 6 || !ev.cause.isEmpty();
            if (!viavel) return;

            // A fixed placeholder replaces a missing abort message so the key and exception text
            // are never empty.
            String mensagem = ev.abortMessage.isEmpty() ? "(sem abort message)" : ev.abortMessage;

            crashlytics.setCustomKey("abort_anterior_thread", ev.thread);
            crashlytics.setCustomKey("abort_anterior", (mensagem.length() > 1000
                    ? mensagem.substring(0, 1000) : mensagem));
            if (!ev.cause.isEmpty()) {
                crashlytics.setCustomKey("abort_anterior_causa", ev.cause);
            }

            for (String l : ev.tombstone)
                crashlytics.log("tombstone: " + l);

            for (String l : ev.backtrace)
                crashlytics.log("bt: " + l);

            for (String l : ev.allocated)
                crashlytics.log("alocado em: " + l);

            for (String l : ev.freed)
                crashlytics.log("liberado em: " + l);

            Throwable t = new MarkedException("[" + ev.thread + "] " + mensagem + (ev.cause.isEmpty() ? "" : " | " + ev.cause)
                    + " (sig " + ev.signal + ", rss=" + (rss / 1024L) + "MiB)");
            // Mask addresses and long numbers so similar aborts group together
            String metodo = mensagem.replaceAll("0x[0-9a-fA-F]+", "0x").replaceAll("[0-9]{3,}", "N");

            // For example, "bad ptr 0x7fa3 size 4096 n=12" becomes "bad ptr 0x size N n=12";
            // numbers shorter than three digits stay.
            ArrayList<StackTraceElement> frames = new ArrayList<>();
            // The first frame is synthetic: class NativeAbort, the masked message cut to 120
            // characters as the method, and the thread as the file.
            frames.add(new StackTraceElement("NativeAbort", metodo.length() > 120 ? metodo.substring(0, 120) : metodo,
                    ev.thread, -1));
            // Each parsed frame uses f[0] as class and file and f[1] as method, so the stack holds
            // at most 24 frames, that is, 23 parsed ones.
            for (int i = 0; i < ev.frames.size() && frames.size() < 24; i++) {
                String[] f = ev.frames.get(i);
                frames.add(new StackTraceElement(f[0], f[1], f[0], -1));
            }
            t.setStackTrace(frames.toArray(new StackTraceElement[0]));
            crashlytics.recordException(t);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps an exit reason code to a short label; codes not listed fall through to StringFormat
     * with the REASON_ prefix.
     */
    public static String reasonName(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_CRASH:
                return "CRASH";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_FREEZER:
                return "FREEZER";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "SIGNALED";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER";
            default:
                return StringFormat.formatWithPrefix(reason, "REASON_");
        }
    }
}
