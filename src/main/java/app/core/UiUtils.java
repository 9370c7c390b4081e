/*
 * Static helpers for the launcher's UI and its local record file. The view helpers format numbers,
 * open links, add text shadows, set up glass backgrounds, and run short scale, fade, slide and
 * progress animations, three of which share one ease curve. The record helpers all use one file in
 * the app's files directory, named by ClientOptions.localRecordName(). writeLocalRecords stores a
 * path-to-sha map as JSON through a temporary file, readLocalRecords parses it back, and
 * writeLocalFile overwrites it with raw text. All three are synchronized on the class, so their
 * calls never interleave.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.launcher.view.GlassView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class UiUtils {
    public static ArrayList items;
    public static ArrayList pendingItems;
    public static ServerItem selectedServer;
    public static int maxConcurrent = 4;
    /**
     * A cubic curve with control points (0.2, 0) and (0, 1), which rises fast and settles slowly
     * at the end. animateProgress, fadeInView and slideInView all use it.
     */
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f);

    public static String getLanguage(Context context) {
        // Uses the private preference file "wellalin_launcher_locale". Returns "pt-BR" when no
        // language has been stored.
        return context.getApplicationContext().getSharedPreferences("wellalin_launcher_locale", 0).getString("language", "pt-BR");
    }

    public static String formatInteger(Context context, long value) {
        // Uses the integer format of the first locale in the configuration, with that locale's
        // grouping. For example, 1234567 prints as 1.234.567 under pt-BR and as 1,234,567 under
        // en-US.
        return NumberFormat.getIntegerInstance(context.getResources().getConfiguration().getLocales().get(0)).format(value);
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void setTextShadow(TextView textView, int color) {
        // The blur radius grows with density and never drops below 0.1. At density 2 it is (5.5 -
        // 0.5) / 0.57735, about 8.66. With both offsets at 0, the shadow sits centred behind the
        // text.
        textView.setShadowLayer(Math.max(0.1f, (textView.getResources().getDisplayMetrics().density * 2.75f - 0.5f) / 0.57735f), 0.0f, 0.0f, color);
    }

    public static boolean isLocalHost(ServerItem serverItem) {
        if (serverItem == null) {
            return false;
        }
        String host = serverItem.host;
        if (host == null) {
            return false;
        }
        String str = host.trim().toLowerCase();
        if (str.isEmpty()) {
            return false;
        }
        return str.equals("localhost") || str.startsWith("127.0.0") || str.equals("0.0.0.0")
                || str.startsWith("10.") || str.startsWith("192.168.");
    }

    public static String getFilesDirPath(Context context) {
        try {
            // The trailing slash lets callers append a file name directly. If the files directory
            // cannot be read, the error is printed and an empty string is returned.
            return context.getFilesDir().getAbsolutePath() + "/";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void applyGlassBackground(ViewGroup viewGroup, GlassView view, int color, boolean stroked, float offsetDp) {
        float density = view.getResources().getDisplayMetrics().density;
        // Both values are in dp scaled by density: at density 3 they are 30 px and 1.8 px, and the
        // second is 0 when stroked is false.
        view.setBackground(new GlassDrawable(10.0f * density, stroked ? density * 0.6f : 0.0f, color));
        view.setClipToOutline(true);
        // The backdrop and its offset (offsetDp) are only set when a source group is given.
        if (viewGroup != null) {
            view.sourceView = viewGroup;
            // The offset is stored in pixels, so offsetDp 4 at density 3 gives 12. The invalidate
            // call makes the view redraw with the new source.
            view.cacheKey = offsetDp * density;
            view.invalidate();
        }
    }

    // Writes to a temporary file first and then moves it over the record file.
    public static synchronized void writeLocalRecords(Context context, HashMap records) {
        File file = new File(getFilesDirPath(context) + ClientOptions.localRecordName());
        File tempFile = new File(file.getPath() + ".tmp");
        // The file takes the form {"files":[{"path":...,"sha":...}]}, with one object for each map
        // entry in iteration order, which is the shape readLocalRecords expects. The
        // try-with-resources closes the writer before the rename, so the file that gets moved is
        // complete.
        try (JsonWriter2 writer = new JsonStreamFactory().provideJsonWriter(tempFile, TextEncoding.UTF8)) {
            writer.beginObject();
            writer.name("files");
            writer.beginArray();
            for (Map.Entry entry : (Set<Map.Entry>) records.entrySet()) {
                writer.beginObject();
                String key = (String) entry.getKey();
                writer.name("path");
                writer.value(key);
                String value = (String) entry.getValue();
                writer.name("sha");
                writer.value(value);
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
        } catch (IOException e) {
            // On a write failure the partial temporary file is removed, and the existing record
            // file is left as it was.
            e.printStackTrace();
            tempFile.delete();
            return;
        }
        if (!tempFile.renameTo(file)) {
            Log.e("Utils", "Falha ao gravar files.local.json");
            tempFile.delete();
        }
    }

    public static void scaleView(View view, float scale) {
        // Both axes animate together for 100 ms, from the current scale to the given one.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scale);
        scaleXAnimator.setDuration(100L);
        scaleYAnimator.setDuration(100L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    public static ValueAnimator animateProgress(ProgressBar progressBar, int progress, long delayMs) {
        // Starts from the bar's present progress. It runs 900 ms after a delay of delayMs ms.
        ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), progress);
        // Returning the animator lets the caller cancel it. A bar at 20 moved to 80 steps through
        // each value from 20 to 80.
        animator.addUpdateListener(new ProgressUpdateListener(progressBar, 3));
        animator.setStartDelay(delayMs);
        animator.setDuration(900L);
        animator.setInterpolator(easeInterpolator);
        animator.start();
        return animator;
    }

    public static void normalizeTextViews(View view) {
        int i = 0;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            float density = textView.getResources().getDisplayMetrics().density;
            // Rounds the size to a whole number of dp. At density 2.625, 36 px is 13.71 dp, which
            // rounds to 14 and gives 36.75 px.
            textView.setTextSize(0, Math.round(textView.getTextSize() / density) * density);
            // Subpixel and linear text flags.
            textView.setPaintFlags(textView.getPaintFlags() | 128 | 64);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            while (i < viewGroup.getChildCount()) {
                // Recurses depth-first, so every TextView in the tree is handled, however deeply
                // it is nested.
                normalizeTextViews(viewGroup.getChildAt(i));
                i++;
            }
        }
    }

    public static void fadeInView(View view) {
        if (view == null) {
            return;
        }
        float alpha = view.getAlpha();
        // The view returns to the alpha it had before the call, starting from transparent at 92%
        // scale. Passing null to setListener clears any listener left on the view's shared
        // animator by earlier animations.
        view.setAlpha(0.0f);
        view.setScaleX(0.92f);
        view.setScaleY(0.92f);
        view.animate().alpha(alpha).scaleX(1.0f).scaleY(1.0f).setStartDelay(100).setDuration(800L).setInterpolator(easeInterpolator).setListener(null).start();
    }

    public static void slideInView(View view, long delayMs, float offsetXDp, float offsetYDp) {
        if (view == null) {
            return;
        }
        // offsetXDp and offsetYDp are offsets in dp added to the current translation, and the view slides back to
        // where it was. A zero offset leaves that axis alone.
        float density = view.getResources().getDisplayMetrics().density;
        float alpha = view.getAlpha();
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        view.setAlpha(0.0f);
        ViewPropertyAnimator animator = view.animate().alpha(alpha);
        if (offsetXDp != 0.0f) {
            // For example, offsetXDp 24 at density 2 with translationX 0 starts the view 48 px to
            // the right and slides it back to 0 over 560 ms.
            view.setTranslationX((offsetXDp * density) + translationX);
            animator.translationX(translationX);
        }
        if (offsetYDp != 0.0f) {
            view.setTranslationY((offsetYDp * density) + translationY);
            animator.translationY(translationY);
        }
        animator.setStartDelay(delayMs).setDuration(560L).setInterpolator(easeInterpolator).setListener(null).start();
    }

    /**
     * Shares the UiUtils.class lock with writeLocalFile and writeLocalRecords. A missing file gives
     * an empty map.
     */
    public static synchronized HashMap readLocalRecords(Context context) {
        HashMap records = new HashMap<>();
        File file = new File(getFilesDirPath(context) + ClientOptions.localRecordName());
        if (!file.exists()) {
            return records;
        }
        try {
            // Scans the tokens for a "files" name followed by an array. Inside each object it
            // reads the "path" and "sha" values and skips other names.
            JsonReader2 reader = new JsonStreamFactory().createReader(file);
            try {
                while (reader.nextToken() != null) {
                    if ("files".equals(reader.nextName()) && reader.nextToken() == JsonTokenType.START_ARRAY) {
                        while (reader.nextToken() != JsonTokenType.END_ARRAY) {
                            if (reader.currentToken == JsonTokenType.START_OBJECT) {
                                String path = null;
                                String sha = null;
                                while (reader.nextToken() != JsonTokenType.END_OBJECT) {
                                    String nextName = reader.nextName();
                                    reader.nextToken();
                                    if ("path".equals(nextName)) {
                                        path = reader.nextString();
                                    } else if ("sha".equals(nextName)) {
                                        sha = reader.nextString();
                                    }
                                }
                                // An object that lacks either value is dropped. If a path repeats,
                                // its later sha replaces the earlier one.
                                if (path != null && sha != null) {
                                    records.put(path, sha);
                                }
                            }
                        }
                    }
                }
            } finally {
                reader.close();
            }
            return records;
        } catch (Exception ignored) {
            // Any parse or read error discards the entries already gathered and returns an empty
            // map.
            return new HashMap<>();
        }
    }

    public static void setThrottledClickListener(View view, Runnable runnable, int delayMs) {
        // A disabled view is left untouched and gets no listener.
        if (view.isEnabled()) {
            View[] viewArr = {view};
            for (int i2 = 0; i2 < 1; i2++) {
                View view2 = viewArr[i2];
                // With delayMs = 0 the view is not disabled at all. Otherwise it is disabled now, and a
                // task is posted to run after delayMs ms.
                if (view2 != null && delayMs != 0) {
                    view2.setEnabled(false);
                    // new Handler() binds to the calling thread's looper, so this call needs a
                    // thread that has one, such as the main thread.
                    new Handler().postDelayed(new ViewRunnable(view2, 9), delayMs);
                }
            }
            // Replaces any touch listener the view already had, because a view keeps only one.
            view.setOnTouchListener(new ThrottledTouchListener(view, runnable));
        }
    }

    public static synchronized void writeLocalFile(Context context, String content) {
        if (content == null) {
            return;
        }
        // Writes the text straight over the record file without a temporary file, so a failure
        // part-way can leave it truncated. Errors are only printed.
        try (Writer writer = new FileWriter(getFilesDirPath(context) + ClientOptions.localRecordName())) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
