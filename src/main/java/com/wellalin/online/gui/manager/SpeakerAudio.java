/*
 * Plays positional speaker audio described by JSON sync lines: each line creates, updates or
 * removes a source in a static map keyed by id. The work is posted to the main looper, so the map
 * and player state are changed on one thread. A 100 ms tick, started by ensureTicking and
 * rescheduling itself while sources exist, reads the listener pose and watched vehicle positions
 * from the native overlay. It sorts sources by distance and gives MediaPlayers to at most the four
 * nearest playable ones. place turns distance and direction into per-channel volume, applyEffects
 * attaches bass, reverb and a muffling equalizer, and release tears a player down so the next
 * start reapplies everything.
 */
package com.wellalin.online.gui.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static state and methods; the private constructor prevents instances.
 */
final class SpeakerAudio {

    /**
     * Preferences file and key under which the listener's own 0..100 volume is persisted.
     */
    static final String PREFS  = "com.meldarex.mobile";
    static final String KEY_VOLUME = "speaker_volume";

    private static final String TAG = "SpeakerAudio";
    /**
     * sSrc and every player are changed only inside runnables posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Application context captured by onSync, used later to read the stored listener volume.
     */
    private static Context sCtx;

    private static final int MAX_PLAYING = 4;
    private static final long TICK_MS = 100L;
    private static final float FULL_RADIUS = 4f;
    /**
     * Caps the vehicle ids sent to the native side; with 4 floats each after the 10-float header,
     * 10 + 8 * 4 = 42, the size of sOut.
     */
    private static final int WATCH_MAX = 8;

    /**
     * Fields up to fx mirror the last sync line, the player block tracks the MediaPlayer and
     * applied effects, and dist and inside are recomputed every tick.
     */
    private static final class Src {
        String id = "";
        String url = "";
        String name = "";
        int state;
        long posMs;
        long recvAt;
        float x, y, z;
        int veh;
        float range = 35f;
        int vol = 80;
        int fx;

        MediaPlayer mp;
        boolean prepared;
        BassBoost bass;
        Equalizer eq;
        String mpUrl = "";
        /**
         * -1 means not yet applied; fx is clamped to 0..2 and muffle is 0 or 1, so the first
         * applyEffects call always applies both.
         */
        int fxApplied = -1;
        int muffleApplied = -1;
        /**
         * 0 means no recent failure; otherwise tick waits 15 s before retrying start.
         */
        long failedAt;
        long lastDriftCheck;

        float dist = Float.MAX_VALUE;
        boolean inside;

        /**
         * While state is 1 the position advances with time since the line arrived, e.g. pos 10000
         * received 2500 ms ago gives 12500; in any other state the reported position is used as
         * is.
         */
        long expectedPos() {
            return posMs + (state == 1 ? SystemClock.uptimeMillis() - recvAt : 0);
        }
    }

    private static final Map<String, Src> sSrc = new HashMap<>();

    /**
     * -1 means not loaded yet; listenerVolume fills it lazily.
     */
    private static int sListenerVol = -1;
    private static boolean sBackground;
    private static boolean sTicking;

    private static PresetReverb sReverb;
    private static boolean sReverbFailed;

    private static int[] sWatched = new int[0];
    private static final float[] sOut = new float[42];

    private SpeakerAudio() {}


    /**
     * The receive time is taken before posting, so the queue delay still counts toward the
     * expected playback position.
     */
    static void onSync(Context ctx, String json) {
        if (ctx != null) sCtx = ctx.getApplicationContext();
        if (json == null || json.isEmpty()) return;
        final long recv = SystemClock.uptimeMillis();
        MAIN.post(() -> apply(json, recv));
    }

    static void clear() {
        MAIN.post(() -> {
            for (Src s : sSrc.values()) release(s);
            sSrc.clear();
            updateWatch();
        });
    }

    /**
     * Handles the "src", "rm" and "clear" line types; unknown types return before updateWatch and
     * ensureTicking, and any parse or player error is logged and dropped.
     */
    private static void apply(String json, long recvAt) {
        try {
            JSONObject o = new JSONObject(json);
            switch (o.optString("t")) {
                case "src": {
                    String id = o.optString("id");
                    if (id.isEmpty()) return;
                    Src s = sSrc.get(id);
                    if (s == null) { s = new Src(); s.id = id; sSrc.put(id, s); }
                    String newUrl = o.optString("url", "");
                    // A new URL drops the old player and clears the failure cooldown, so the next
                    // tick can start the new stream at once.
                    if (!newUrl.equals(s.url)) {
                        release(s);
                        s.url = newUrl;
                        s.failedAt = 0;
                    }
                    s.name = o.optString("name", "");
                    s.state = o.optInt("state", 0);
                    s.posMs = Math.max(0, o.optLong("pos", 0));
                    s.recvAt = recvAt;
                    s.x = (float) o.optDouble("x", 0);
                    s.y = (float) o.optDouble("y", 0);
                    s.z = (float) o.optDouble("z", 0);
                    s.veh = o.optInt("veh", 0);
                    // Range is clamped to 5..60, e.g. 100 becomes 60; volume to 0..100 and fx to
                    // 0..2.
                    s.range = (float) Math.max(5, Math.min(60, o.optDouble("range", 35)));
                    s.vol = Math.max(0, Math.min(100, o.optInt("vol", 80)));
                    s.fx = Math.max(0, Math.min(2, o.optInt("fx", 0)));
                    // A stopped source or non-http URL loses its player; tick will not recreate it
                    // because playable needs both conditions.
                    if (s.state == 0 || !s.url.startsWith("http")) {
                        release(s);
                    } else if (s.mp != null && s.prepared) {
                        try {
                            long pos = s.expectedPos();
                            int dur = s.mp.getDuration();
                            if (dur <= 0 || pos < dur) s.mp.seekTo((int) pos);
                            if (s.state == 1) {
                                if (!s.mp.isPlaying() && !sBackground) s.mp.start();
                            } else if (s.mp.isPlaying()) {
                                s.mp.pause();
                            }
                        } catch (IllegalStateException ignored) {}
                    }
                    break;
                }
                case "rm": {
                    Src s = sSrc.remove(o.optString("id"));
                    if (s != null) release(s);
                    break;
                }
                case "clear":
                    for (Src s : sSrc.values()) release(s);
                    sSrc.clear();
                    break;
                default:
                    return;
            }
            // Vehicle ids may have changed, so the watch list is rebuilt after every handled line.
            updateWatch();
            ensureTicking();
        } catch (Throwable e) {
            Log.w(TAG, "[SPEAKER] bad line: " + e);
        }
    }


    /**
     * Players are only paused, not released, so they stay prepared; tick also keeps them paused
     * while sBackground is set.
     */
    static void onBackground() {
        MAIN.post(() -> {
            sBackground = true;
            for (Src s : sSrc.values()) {
                if (s.mp != null && s.prepared) {
                    try { if (s.mp.isPlaying()) s.mp.pause(); } catch (IllegalStateException ignored) {}
                }
            }
        });
    }

    /**
     * Only seeks to the expected position; the next tick sees the player not playing and starts it
     * there.
     */
    static void onForeground() {
        MAIN.post(() -> {
            sBackground = false;
            for (Src s : sSrc.values()) {
                if (s.mp != null && s.prepared && s.state == 1) {
                    try {
                        long pos = s.expectedPos();
                        int dur = s.mp.getDuration();
                        if (dur <= 0 || pos < dur) s.mp.seekTo((int) pos);
                    } catch (IllegalStateException ignored) {}
                }
            }
            ensureTicking();
        });
    }


    /**
     * Runs on the caller's thread; the value is clamped, used immediately and written to
     * preferences asynchronously by apply.
     */
    static void setListenerVolume(Context ctx, int vol) {
        sListenerVol = Math.max(0, Math.min(100, vol));
        Context c = ctx != null ? ctx : sCtx;
        if (c != null) c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_VOLUME, sListenerVol).apply();
    }

    static int listenerVolumePublic() { return listenerVolume(); }

    /**
     * Defaults to 80 when nothing is stored or no context is known yet; the result is cached, so
     * later calls do not reread preferences.
     */
    private static int listenerVolume() {
        if (sListenerVol < 0) {
            sListenerVol = sCtx != null
                    ? sCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_VOLUME, 80)
                    : 80;
        }
        return sListenerVol;
    }


    /**
     * sTicking keeps a single chain of tick runnables alive, and no chain starts for an empty map.
     */
    private static void ensureTicking() {
        if (sTicking || sSrc.isEmpty()) return;
        sTicking = true;
        MAIN.postDelayed(SpeakerAudio::tick, TICK_MS);
    }

    /**
     * Collects distinct positive vehicle ids in map iteration order, keeping the first eight, and
     * hands them to the native side; a failing native call is ignored.
     */
    private static void updateWatch() {
        List<Integer> ids = new ArrayList<>();
        for (Src s : sSrc.values()) {
            if (s.veh > 0 && !ids.contains(s.veh) && ids.size() < WATCH_MAX) ids.add(s.veh);
        }
        int[] w = new int[ids.size()];
        for (int i = 0; i < w.length; i++) w[i] = ids.get(i);
        sWatched = w;
        try { CefOverlayManager.nativeSpeakerWatch(w); } catch (Throwable ignored) {}
    }

    /**
     * Ends the chain and clears sTicking once the map is empty; otherwise reschedules itself
     * before doing this tick's work.
     */
    private static void tick() {
        if (sSrc.isEmpty()) { sTicking = false; return; }
        MAIN.postDelayed(SpeakerAudio::tick, TICK_MS);

        // sOut: [0..2] listener position, [6..8] listener side axis, [9] listener vehicle,
        // then per watched vehicle 4 floats: x, y, z, valid flag
        int n = 0;
        try { n = CefOverlayManager.nativeSpeakerRead(sOut); } catch (Throwable ignored) {}
        // Without the 10-float listener header every source gets an infinite distance, so nothing
        // is playable and existing players are released below.
        boolean ok = n >= 10;
        float lx = sOut[0], ly = sOut[1], lz = sOut[2];
        float fx = sOut[6], fy = sOut[7], fz = sOut[8];
        int listenerVeh = ok ? (int) sOut[9] : 0;

        List<Src> act = new ArrayList<>(sSrc.values());
        for (Src s : act) {
            float sx = s.x, sy = s.y, sz = s.z;
            if (s.veh > 0) {
                for (int i = 0; i < sWatched.length; i++) {
                    // Watched slot i uses floats 10+4i to 13+4i, e.g. slot 2 reads x, y, z at
                    // 18..20 and the flag at 21; the flag index must be below the count returned,
                    // and a found position is stored back into the source.
                    if (sWatched[i] == s.veh && 10 + i * 4 + 3 < n && sOut[10 + i * 4 + 3] > 0.5f) {
                        sx = sOut[10 + i * 4];
                        sy = sOut[10 + i * 4 + 1];
                        sz = sOut[10 + i * 4 + 2];
                        s.x = sx; s.y = sy; s.z = sz;
                        break;
                    }
                }
            }
            // A listener in the same vehicle hears the source at distance 0, full volume and no
            // pan.
            s.inside = s.veh > 0 && listenerVeh == s.veh;
            if (!ok) { s.dist = Float.MAX_VALUE; continue; }
            if (s.inside) { s.dist = 0; continue; }
            float dx = sx - lx, dy = sy - ly, dz = sz - lz;
            s.dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        // Nearest first, so the playing cap goes to the closest sources.
        Collections.sort(act, (a, b) -> Float.compare(a.dist, b.dist));

        long now = SystemClock.uptimeMillis();
        int placed = 0;
        for (Src s : act) {
            // The 3-unit margin past range keeps a player alive at the edge, where place already
            // gives zero volume.
            boolean playable = ok && s.state != 0 && s.dist <= s.range + 3f
                    && s.url.startsWith("http");
            // A slot is counted even when the source is cooling down or still preparing.
            if (playable && placed < MAX_PLAYING) {
                placed++;
                if (s.mp == null) {
                    // retry a failed source only after a cooldown
                    if (s.failedAt != 0 && now - s.failedAt <= 15000) continue;
                    start(s);
                    continue;
                }
                // The prepared listener starts it muted; place sets the real volume on a later
                // tick.
                if (!s.prepared) continue;
                place(s, lx, ly, lz, fx, fy, fz);
                try {
                    // A paused source or a backgrounded app keeps the player paused.
                    if (s.state != 1 || sBackground) {
                        if (s.mp.isPlaying()) s.mp.pause();
                        continue;
                    }
                    // Resumes from the expected position unless that lies past a known end.
                    if (!s.mp.isPlaying()) {
                        int dur = s.mp.getDuration();
                        long exp = s.expectedPos();
                        if (dur <= 0 || exp < dur) { s.mp.seekTo((int) exp); s.mp.start(); }
                        continue;
                    }
                    // periodically resync playback position with the server clock
                    if (now - s.lastDriftCheck > 5000) {
                        s.lastDriftCheck = now;
                        int dur = s.mp.getDuration();
                        long exp = s.expectedPos();
                        if (dur <= 0 || exp < dur) {
                            if (Math.abs(s.mp.getCurrentPosition() - exp) > 1500) {
                                s.mp.seekTo((int) exp);
                            }
                        }
                    }
                } catch (IllegalStateException ignored) {}
            } else if (s.mp != null) {
                // No pose data, a stopped source or distance beyond range plus 30 releases the
                // player; otherwise it is muted and paused, for example when pushed out by the
                // cap, so it can resume without preparing again.
                if (!ok || s.dist > s.range + 30f || s.state == 0) { release(s); continue; }
                try {
                    s.mp.setVolume(0f, 0f);
                    if (s.prepared && s.mp.isPlaying()) s.mp.pause();
                } catch (IllegalStateException ignored) {}
            }
        }
    }

    /**
     * Example: vol 80 and listener volume 50 give base 0.4; at dist 19.5 with range 35, t = 1 -
     * 15.5 / 31 = 0.5 and atten = 0.25.
     */
    private static void place(Src s, float lx, float ly, float lz,
                              float fx, float fy, float fz) {
        float base = (s.vol / 100f) * listenerVolume() / 100f;
        float atten;
        float pan = 0f;
        if (s.inside) {
            atten = 1f;
        } else {
            if (s.dist <= FULL_RADIUS) atten = 1f;
            else if (s.dist >= s.range) atten = 0f;
            else {
                float t = 1f - (s.dist - FULL_RADIUS) / Math.max(1f, s.range - FULL_RADIUS);
                atten = t * t;
            }
            // Pan is the cosine between the source direction and the listener side axis; very
            // close sources skip it to avoid dividing by a near-zero distance.
            if (s.dist > 0.5f) {
                float rx = s.x - lx, ry = s.y - ly, rz = s.z - lz;
                float dot = (rx * fx + ry * fy + rz * fz) * (1f / s.dist);
                pan = Math.max(-1f, Math.min(1f, dot));
            }
        }
        // Positive pan lowers the left channel and negative pan the right, each by up to 70%, e.g.
        // pan 1 leaves the left at 0.3 of full.
        float vl = base * atten * (pan > 0 ? 1f - pan * 0.7f : 1f);
        float vr = base * atten * (pan < 0 ? 1f + pan * 0.7f : 1f);
        try { s.mp.setVolume(vl, vr); } catch (IllegalStateException ignored) {}

        applyEffects(s, s.inside);
    }

    private static void start(Src s) {
        try {
            // The stream is prepared asynchronously; the prepared and error listeners do the rest.
            MediaPlayer mp = new MediaPlayer();
            // s.mp is set before setup and prepareAsync, so the prepared and error listeners can
            // match it and a failed setup releases it.
            s.mp = mp;
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mp.setOnPreparedListener(p -> {
                // A player that release or a restart has already replaced is ignored.
                if (p != s.mp) return;
                s.prepared = true;
                try {
                    // Starts muted until place sets the volume.
                    p.setVolume(0f, 0f);
                    long exp = s.expectedPos();
                    int dur = p.getDuration();
                    // A paused source, or one whose expected position is past the end, stays
                    // prepared but not started.
                    if (s.state != 1 || (dur > 0 && exp >= dur)) return;
                    if (exp > 0) p.seekTo((int) exp);
                    if (!sBackground) p.start();
                } catch (IllegalStateException ignored) {}
            });
            mp.setOnErrorListener((p, what, extra) -> {
                Log.w(TAG, "[SPEAKER] " + s.id + " error " + what + "/" + extra);
                // Returning true marks the error handled, so the completion listener is not
                // called; the cooldown starts from here.
                if (p == s.mp) { release(s); s.failedAt = SystemClock.uptimeMillis(); }
                return true;
            });
            mp.setOnCompletionListener(p -> { });
            mp.setDataSource(s.url);
            s.mpUrl = s.url;
            // Cleared so effects are applied again on the new player's audio session.
            s.prepared = false;
            s.fxApplied = -1;
            s.muffleApplied = -1;
            mp.prepareAsync();
        } catch (Throwable e) {
            Log.w(TAG, "[SPEAKER] start " + s.id + ": " + e);
            release(s);
            s.failedAt = SystemClock.uptimeMillis();
        }
    }


    /**
     * Work is done only when fx or the muffle state differs from what was last applied, so calling
     * this every tick is cheap.
     */
    private static void applyEffects(Src s, boolean inside) {
        if (s.mp == null || !s.prepared) return;
        int sess;
        try { sess = s.mp.getAudioSessionId(); } catch (IllegalStateException e) { return; }

        if (s.fxApplied != s.fx) {
            // Marked applied before trying, so a failing effect is not retried until release
            // resets the marker.
            s.fxApplied = s.fx;
            try {
                if (s.bass == null) s.bass = new BassBoost(0, sess);
                if (s.fx == 0) s.bass.setEnabled(false);
                else {
                    // Strength is on the 0..1000 scale: 800 for fx 1, 400 for fx 2.
                    s.bass.setStrength((short) (s.fx == 1 ? 800 : 400));
                    s.bass.setEnabled(true);
                }
            } catch (Throwable e) {
                s.bass = null;
            }
            try {
                // fx 2 sends 55% of the signal to the shared reverb; other values set the send
                // level to 0.
                if (s.fx == 2) {
                    PresetReverb r = reverb();
                    if (r != null) {
                        s.mp.attachAuxEffect(r.getId());
                        s.mp.setAuxEffectSendLevel(0.55f);
                    }
                } else s.mp.setAuxEffectSendLevel(0f);
            } catch (Throwable ignored) {}
        }

        // a vehicle speaker heard from outside gets its mid and high bands cut
        int muffle = (s.veh > 0 && !inside) ? 1 : 0;
        if (s.muffleApplied != muffle) {
            s.muffleApplied = muffle;
            try {
                if (s.eq == null) s.eq = new Equalizer(0, sess);
                if (muffle == 1) {
                    short[] range = s.eq.getBandLevelRange();
                    short bands = s.eq.getNumberOfBands();
                    for (short b = 0; b < bands; b++) {
                        // Center frequencies are in milliHertz; bands from 1500 Hz get the minimum
                        // level, bands from 600 Hz a third of it, e.g. -1500 mB becomes -500, and
                        // lower bands stay at 0.
                        int hz = s.eq.getCenterFreq(b) / 1000;
                        short lvl = hz >= 1500 ? range[0] : hz >= 600 ? (short) (range[0] / 3) : 0;
                        s.eq.setBandLevel(b, lvl);
                    }
                    s.eq.setEnabled(true);
                } else {
                    s.eq.setEnabled(false);
                }
            } catch (Throwable e) {
                s.eq = null;
            }
        }
    }

    /**
     * One reverb on session 0 is shared by all players; it is created on first use, and a failed
     * creation is remembered and never retried.
     */
    private static PresetReverb reverb() {
        if (sReverb != null || sReverbFailed) return sReverb;
        try {
            sReverb = new PresetReverb(0, 0);
            sReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            sReverb.setEnabled(true);
        } catch (Throwable e) {
            sReverbFailed = true;
            sReverb = null;
        }
        return sReverb;
    }

    /**
     * failedAt is left alone; callers that count a failure set it after calling this.
     */
    private static void release(Src s) {
        if (s.bass != null) {
            try { s.bass.release(); } catch (Throwable ignored) {}
            s.bass = null;
        }
        if (s.eq != null) {
            try { s.eq.release(); } catch (Throwable ignored) {}
            s.eq = null;
        }
        MediaPlayer mp = s.mp;
        // Cleared before the old player is released, so its listeners see p != s.mp and do
        // nothing.
        s.mp = null;
        s.prepared = false;
        s.mpUrl = "";
        s.fxApplied = -1;
        s.muffleApplied = -1;
        if (mp != null) {
            try { mp.reset(); mp.release(); } catch (Throwable ignored) {}
        }
    }
}
