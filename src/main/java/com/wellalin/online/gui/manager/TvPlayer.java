/*
 * Places video screens in the engine and plays them. Each JSON line is parsed on the main thread
 * and updates a per-id Tv record in sTvs. It then tells the engine where the screen sits, and
 * starts, syncs or releases that screen's MediaPlayer. The player decodes into an ImageReader
 * surface, and each image is repacked into a direct RGBA buffer for the engine. Every entry point
 * posts to MAIN, so sTvs and the players change only on the main thread.
 */
package com.wellalin.online.gui.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * In-game TV screens (dialog 20249). Each line places a TV in the world through the engine and
 * plays its video, handing the decoded frames to the engine as RGBA textures. Lines, like the
 * speakers': {"t":"src","id":1,"model":M,"x":..,"y":..,"z":..,"rot":..,"flags":0,"url":"https://..",
 * "state":1 play / 2 pause / 0 stop,"pos":ms}, {"t":"rm","id":1}, {"t":"clear"}.
 */
final class TvPlayer {

    /**
     * Shared preferences file and key where setQuality stores the level and quality() reads it
     * back.
     */
    static final String PREFS = "com.meldarex.mobile";
    static final String KEY_QUALITY = "tv_quality";

    private static final String TAG = "TvPlayer";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Frame width per quality 0..2, at 16:9.
    private static final int[] WIDTHS = {256, 480, 640};

    /**
     * Per-screen state: the last received play state and position, plus the player, reader and
     * reusable frame buffer built from them.
     */
    private static final class Tv {
        int id;
        String url = "";
        int state;
        long posMs;
        /**
         * Uptime when the line arrived, captured in onSync before posting, so the wait in the main
         * queue counts toward expectedPos.
         */
        long recvAt;
        MediaPlayer mp;
        ImageReader reader;
        ByteBuffer frame;
        boolean prepared;

        /**
         * Example: posMs 10000, state 1, received 2500 ms ago gives 12500; paused or stopped stays
         * at 10000.
         */
        long expectedPos() {
            return posMs + (state == 1 ? SystemClock.uptimeMillis() - recvAt : 0);
        }
    }

    private static final Map<Integer, Tv> sTvs = new HashMap<>();
    private static Context sCtx;
    /**
     * -1 means not yet read; quality() loads it lazily from preferences, defaulting to 1 (480
     * wide).
     */
    private static int sQuality = -1;
    /**
     * While true, sync pauses instead of starting playback.
     */
    private static boolean sBackground;

    private TvPlayer() {}

    static void onSync(Context ctx, String j) {
        if (ctx != null) sCtx = ctx.getApplicationContext();
        if (j == null || j.isEmpty()) return;
        final long recv = SystemClock.uptimeMillis();
        MAIN.post(() -> apply(j, recv));
    }

    static void clear() {
        MAIN.post(() -> {
            for (Tv tv : sTvs.values()) remove(tv);
            sTvs.clear();
        });
    }

    static void setQuality(Context ctx, int quality) {
        // Clamped to a valid index: 5 becomes 2 and -3 becomes 0.
        sQuality = Math.max(0, Math.min(WIDTHS.length - 1, quality));
        Context c = ctx != null ? ctx : sCtx;
        if (c != null) c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_QUALITY, sQuality).apply();
        // Players restart at the new frame size.
        MAIN.post(() -> {
            for (Tv tv : sTvs.values()) {
                // Release resets prepared, so start's prepare callback runs sync again at the new
                // size and the expected position.
                release(tv);
                if (tv.state != 0) start(tv);
            }
        });
    }

    static void onBackground() {
        MAIN.post(() -> {
            sBackground = true;
            for (Tv tv : sTvs.values()) {
                // Only prepared players are queried, since isPlaying on others may throw; any
                // IllegalStateException still raised is swallowed.
                try { if (tv.mp != null && tv.prepared && tv.mp.isPlaying()) tv.mp.pause(); } catch (IllegalStateException ignored) {}
            }
        });
    }

    static void onForeground() {
        MAIN.post(() -> {
            sBackground = false;
            // Unprepared players return early here; their prepare callback syncs them later.
            for (Tv tv : sTvs.values()) sync(tv);
        });
    }

    private static int quality() {
        if (sQuality < 0) {
            sQuality = sCtx != null ? sCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_QUALITY, 1) : 1;
        }
        return sQuality;
    }

    private static void apply(String j, long recvAt) {
        try {
            JSONObject o = new JSONObject(j);
            switch (o.optString("t")) {
                case "src": {
                    int id = o.optInt("id", -1);
                    // A missing id reads as -1 and the line is ignored, so no negative id ever
                    // enters sTvs.
                    if (id < 0) return;
                    Tv tv = sTvs.get(id);
                    if (tv == null) { tv = new Tv(); tv.id = id; sTvs.put(id, tv); }
                    String url = o.optString("url", "");
                    // A changed url drops the old player; mp becomes null, so the branch below
                    // starts a fresh one.
                    if (!url.equals(tv.url)) {
                        release(tv);
                        tv.url = url;
                    }
                    tv.state = o.optInt("state", 0);
                    tv.posMs = Math.max(0, o.optLong("pos", 0));
                    tv.recvAt = recvAt;
                    try {
                        // The engine placement is refreshed on every src line, even for stopped
                        // screens; a failing native call does not stop the playback update.
                        CefOverlayManager.nativeTvSet(id, o.optInt("model", 0), (float) o.optDouble("x", 0),
                                (float) o.optDouble("y", 0), (float) o.optDouble("z", 0),
                                (float) o.optDouble("rot", 0), o.optInt("flags", 0));
                    } catch (Throwable ignored) {}
                    // Stopped or non-http sources release only the player; the Tv stays in sTvs
                    // and in the engine until rm or clear.
                    if (tv.state == 0 || !tv.url.startsWith("http")) release(tv);
                    else if (tv.mp == null) start(tv);
                    else sync(tv);
                    break;
                }
                case "rm": {
                    Tv tv = sTvs.remove(o.optInt("id", -1));
                    if (tv != null) remove(tv);
                    break;
                }
                case "clear":
                    for (Tv tv : sTvs.values()) remove(tv);
                    sTvs.clear();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Any malformed line is logged and dropped, leaving earlier state untouched.
            Log.w(TAG, "[TV] bad line: " + e);
        }
    }

    // Brings a prepared player to the TV's state and position.
    private static void sync(Tv tv) {
        if (tv.mp == null || !tv.prepared) return;
        try {
            long pos = tv.expectedPos();
            int dur = tv.mp.getDuration();
            // Seeks only on drift above 1500 ms and a target inside a known duration, or when the
            // duration is unknown. Current 4000 and expected 6000 seeks; 5000 does not.
            if ((dur <= 0 || pos < dur) && Math.abs(tv.mp.getCurrentPosition() - pos) > 1500) tv.mp.seekTo((int) pos);
            if (tv.state == 1 && !sBackground) {
                if (!tv.mp.isPlaying()) tv.mp.start();
            } else if (tv.mp.isPlaying()) {
                tv.mp.pause();
            }
        } catch (IllegalStateException ignored) {}
    }

    private static void start(Tv tv) {
        try {
            int w = WIDTHS[quality()];
            // 256, 480 and 640 give heights 144, 270 and 360.
            int h = w * 9 / 16;
            // With two buffers and acquireLatestImage, older frames are dropped when the main
            // thread lags.
            ImageReader reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
            reader.setOnImageAvailableListener(r -> {
                // Callbacks from a reader replaced by release or restart are ignored through this
                // identity check.
                if (r != tv.reader) return;
                Image image = r.acquireLatestImage();
                if (image == null) return;
                try {
                    sendFrame(tv, image);
                } finally {
                    image.close();
                }
            }, MAIN);
            MediaPlayer mp = new MediaPlayer();
            tv.mp = mp;
            tv.reader = reader;
            mp.setSurface(reader.getSurface());
            mp.setOnPreparedListener(p -> {
                if (p != tv.mp) return;
                tv.prepared = true;
                sync(tv);
            });
            mp.setOnErrorListener((p, what, extra) -> {
                Log.w(TAG, "[TV] " + tv.id + " error " + what + "/" + extra);
                // Returning true marks the error handled, so MediaPlayer does not go on to its
                // completion callback.
                if (p == tv.mp) release(tv);
                return true;
            });
            mp.setDataSource(tv.url);
            tv.prepared = false;
            mp.prepareAsync();
        } catch (Throwable e) {
            Log.w(TAG, "[TV] start " + tv.id + ": " + e);
            // Tears down whatever was set up before the failure.
            release(tv);
        }
    }

    // Copies the frame row by row into a packed RGBA buffer for the engine.
    private static void sendFrame(Tv tv, Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int w = image.getWidth(), h = image.getHeight();
        int row = w * 4;
        // Reallocated only when the size changes; 480x270 needs 1920-byte rows and 518400 bytes.
        if (tv.frame == null || tv.frame.capacity() != row * h) tv.frame = ByteBuffer.allocateDirect(row * h);
        ByteBuffer src = plane.getBuffer();
        ByteBuffer dst = tv.frame;
        dst.clear();
        for (int y = 0; y < h; y++) {
            // The row stride may include padding. With stride 2048, row y copies bytes 2048y to
            // 2048y+1920 and skips the rest.
            src.limit(y * plane.getRowStride() + row).position(y * plane.getRowStride());
            dst.put(src);
        }
        // Flip so the engine reads from 0 up to the packed size.
        dst.flip();
        try { CefOverlayManager.nativeTvFrame(tv.id, dst, w, h); } catch (Throwable ignored) {}
    }

    private static void release(Tv tv) {
        MediaPlayer mp = tv.mp;
        ImageReader reader = tv.reader;
        // Fields are cleared before the old objects are released, so their late callbacks fail the
        // identity checks.
        tv.mp = null;
        tv.reader = null;
        tv.prepared = false;
        if (mp != null) {
            try { mp.reset(); mp.release(); } catch (Throwable ignored) {}
        }
        if (reader != null) {
            try { reader.close(); } catch (Throwable ignored) {}
        }
    }

    private static void remove(Tv tv) {
        release(tv);
        try { CefOverlayManager.nativeTvRemove(tv.id); } catch (Throwable ignored) {}
    }
}
