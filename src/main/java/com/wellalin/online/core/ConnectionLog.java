/*
 * Keeps one process-wide text log and shows it in a panel laid over an activity's content. attach
 * builds the panel, holds its views and the activity through weak references, writes a few startup
 * lines and then starts a logcat reader. append is called by that reader thread, by the panel's
 * buttons and by other callers. Each append writes to the shared buffer under the class lock, then
 * posts a UI refresh that only the attached, still-live activity applies. Only one logcat process
 * is tracked at a time, in reader.
 */
package com.wellalin.online.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** In-app connection log panel, fed by appended messages and this process's logcat. */
public final class ConnectionLog {
    /**
     * Shared by every activity; append keeps it near 64,000 characters, and all reads go through
     * snapshot under the class lock.
     */
    private static final StringBuilder text = new StringBuilder();
    /**
     * Weak references let these static fields outlive an activity without keeping its views alive;
     * each attach replaces them.
     */
    private static WeakReference<TextView> view = new WeakReference<>(null);
    private static WeakReference<ScrollView> scroll = new WeakReference<>(null);
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Current logcat process; startReader replaces it, and it is cleared when its activity is
     * destroyed.
     */
    private static Process reader;

    private ConnectionLog() {}

    /**
     * Synchronized so the UI refresh and the copy and save buttons never read the builder while
     * another thread is appending.
     */
    public static synchronized String snapshot() { return text.toString(); }

    /**
     * Can be called from any thread. The buffer is always updated, but the on-screen text is
     * refreshed only through the caller's UI thread.
     */
    public static void append(Activity caller, String message) {
        synchronized (ConnectionLog.class) {
            // Each line gets a local HH:mm:ss stamp and two spaces, e.g. "14:03:07  message".
            text.append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()))
                    .append("  ").append(message).append('\n');
            // Example: at 64,050 characters the search starts at index 4,050, and everything
            // through the next newline is deleted, so about 60,000 characters of whole lines
            // remain. If no newline is found, indexOf gives -1 and nothing is removed.
            if (text.length() > 64_000)
                text.delete(0, text.indexOf("\n", text.length() - 60_000) + 1);
        }
        // The redraw is posted, so it runs on the main thread after the lock has been released.
        caller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A message arriving through an older or destroyed activity stays in the buffer
                // but is not drawn, because view and scroll belong to the most recently attached
                // activity.
                if (activity.get() != caller || caller.isDestroyed()) return;
                TextView out = view.get();
                ScrollView shell = scroll.get();
                // Only follow new lines when the view is already scrolled near the bottom.
                boolean bottom = shell != null && (out == null || out.getHeight() - shell.getScrollY()
                        <= shell.getHeight() + 60);
                // The whole snapshot replaces the text each time, so trimming the buffer also
                // trims the screen. bottom is measured before this call changes the height.
                if (out != null) out.setText(snapshot());
                // Posting delays the scroll until the new text is laid out; the 60-pixel slack
                // above still follows a reader sitting just short of the end.
                if (bottom) shell.post(() -> shell.fullScroll(View.FOCUS_DOWN));
            }
        });
    }

    public static void attach(final Activity caller) {
        View root = caller.findViewById(android.R.id.content);
        // The tag marks an existing panel, so a second attach on the same activity returns before
        // it changes activity or starts another reader.
        if (root.findViewWithTag("vice-log-panel") != null) return;
        activity = new WeakReference<>(caller);

        LinearLayout panel = new LinearLayout(caller);
        panel.setTag("vice-log-panel");
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.rgb(10, 14, 18));
        // Top padding is 48 dp converted to pixels, e.g. 144 px at density 3.0; the sides and
        // bottom use raw pixels.
        panel.setPadding(8, (int)(caller.getResources().getDisplayMetrics().density * 48.0F), 8, 8);

        LinearLayout row = new LinearLayout(caller);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(caller);
        label.setText("LOG KONEKSI SIDE CITY");
        label.setTextColor(Color.WHITE);
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button copy = new Button(caller);
        copy.setText("Salin");
        row.addView(copy);
        copy.setOnClickListener(v -> {
            ClipboardManager clip = (ClipboardManager)caller.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("Log koneksi", snapshot()));
            Toast.makeText(caller, "Log disalin", Toast.LENGTH_SHORT).show();
        });
        Button save = new Button(caller);
        save.setText("Simpan");
        row.addView(save);
        // Writes to app-specific external storage, falling back to internal files when that is
        // unavailable. The file is overwritten each time, and the path or the error is logged
        // through append.
        save.setOnClickListener(v -> {
            try {
                File dir = caller.getExternalFilesDir(null);
                if (dir == null) dir = caller.getFilesDir();
                File out = new File(dir, "vice-connection.log");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    stream.write(snapshot().getBytes("UTF-8"));
                }
                append(caller, "Log disimpan: " + out.getAbsolutePath());
            } catch (Exception e) {
                append(caller, "Gagal menyimpan log: " + e);
            }
        });

        Button swap = new Button(caller);
        swap.setText("Lihat GTA");
        row.addView(swap);
        panel.addView(row);

        ScrollView shell = new ScrollView(caller);
        TextView out = new TextView(caller);
        out.setTextColor(Color.rgb(176, 237, 188));
        out.setTextSize(12);
        out.setTypeface(Typeface.MONOSPACE);
        out.setTextIsSelectable(true);
        shell.addView(out);
        panel.addView(shell, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        swap.setOnClickListener(new View.OnClickListener() {
            // Starts true to match the full-screen log layout; each click switches between that
            // and a wrap-content button bar over the game.
            private boolean logs = true;
            @Override
            public void onClick(View clicked) {
                logs = !logs;
                shell.setVisibility(logs ? View.VISIBLE : View.GONE);
                panel.setBackgroundColor(logs ? Color.rgb(10, 14, 18) : Color.TRANSPARENT);
                swap.setText(logs ? "Lihat GTA" : "Buka log");
                ViewGroup.LayoutParams params = panel.getLayoutParams();
                params.height = logs ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                panel.setLayoutParams(params);
                // ClientOptions.showGame is called only when switching away from the log.
                if (!logs) ClientOptions.showGame(caller);
            }
        });

        // -1 is MATCH_PARENT, so the panel covers the whole content area.
        caller.addContentView(panel, new FrameLayout.LayoutParams(-1, -1));
        // For the Samp activity the panel is still built and fed, but it starts hidden.
        if (caller.getClass().getName().equals("com.wellalin.online.core.Samp")) {
            panel.setVisibility(View.GONE);
        }
        // The views are published only after the panel is in the layout, so the appends that
        // follow can draw into it.
        view = new WeakReference<>(out);
        scroll = new WeakReference<>(shell);
        append(caller, "Mode log aktif. Native game sedang diinisialisasi.");
        String name = ClientOptions.playerName(caller, "user_name");
        append(caller, "Nama koneksi: " + (name == null ? "belum diisi" : name)
                + " | Tujuan UDP " + ClientOptions.serverAddress(caller));
        append(caller, "BELUM TERKONFIRMASI masuk server. Balasan query UDP bukan bukti login game.");
        startReader(caller);
    }

    private static void startReader(final Activity caller) {
        // Only one reader is kept: the previous process is destroyed before a new one starts.
        if (reader != null) reader.destroy();
        // Stream this process's logcat, filtered to the game and crash tags.
        try {
            // -T 1 starts at the latest line instead of dumping the whole buffer, --pid limits
            // output to this process, and *:S silences every tag not listed.
            final Process process = new ProcessBuilder(
                    "logcat", "-v", "time", "-T", "1", "--pid=" + android.os.Process.myPid(),
                    "SAMP:V", "Wellalin:V", "ViceWire:I", "System.out:I",
                    "AndroidRuntime:E", "libc:F", "*:S").redirectErrorStream(true).start();
            reader = process;
            // The callback and the thread hold the activity weakly so they do not keep it alive.
            final WeakReference<Activity> target = new WeakReference<>(caller);
            final Application app = caller.getApplication();
            // Stop the logcat process when its owning activity is destroyed.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityDestroyed(Activity stopped) {
                    if (target.get() != stopped) return;
                    process.destroy();
                    // Clears reader only if no newer reader has replaced it.
                    if (reader == process) reader = null;
                    app.unregisterActivityLifecycleCallbacks(this);
                }
                @Override public void onActivityCreated(Activity a, Bundle b) {}
                @Override public void onActivityStarted(Activity a) {}
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            Activity logActivity = target.get();
                            // Stops once the activity is gone; the finally block then destroys the
                            // process.
                            if (logActivity == null || logActivity.isDestroyed()) break;
                            append(logActivity, line);
                        }
                    } catch (Exception e) {
                        Activity logActivity = target.get();
                        if (logActivity != null && !logActivity.isDestroyed()) {
                            append(logActivity, "Pembaca log Android berhenti: " + e);
                        }
                    } finally {
                        process.destroy();
                    }
                }
            }, "ViceNativeLog").start();
        } catch (Exception e) {
            // If logcat cannot be started, appends from other code still reach the panel.
            append(caller, "Logcat tidak tersedia: " + e + ". Callback native tetap dicatat.");
        }
    }
}
