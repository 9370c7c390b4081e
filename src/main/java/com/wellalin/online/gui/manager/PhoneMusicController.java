/*
 * Plays a queue of track URLs on the device with one MediaPlayer that is created on first use and
 * reused, and reports every change back to the phone page. Each public command is posted to the
 * main-thread handler, so the queue, flags and player are touched on one thread. Once released,
 * queued commands are dropped. A load runs musicLoadIndex, then startDataSource and asynchronous
 * prepare. The player's prepared, completion and error callbacks then start, advance or skip
 * tracks. The owner activity's lifecycle pauses playback on stop, resumes it on start and releases
 * the player on destroy.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Phone music playback for the phone panel's Spotify app: plays the queued track URLs
// with MediaPlayer on the device and mirrors the playback state back to the panel.
public final class PhoneMusicController {

    private static final String TAG = "PhoneMusic";
    /**
     * Period of the state pushes that keep the page's position display moving while a track plays.
     */
    private static final long MUSIC_PROGRESS_INTERVAL_MS = 1000L;

    private final Context appContext;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final ArrayList<JSONObject> musicQueue = new ArrayList<>();
    /**
     * -1 means no track has been loaded yet, and the state JSON then reports a null current track.
     */
    private int musicIndex = -1;
    /**
     * User intent to play, kept apart from what the player is doing; a prepared track starts only
     * when this is set.
     */
    private boolean musicWantPlay;
    private boolean musicShuffle;
    private int musicRepeat; // 0 off, 1 all, 2 one
    private int musicVolumePercent = 100;
    /**
     * Guards every query to the player, because position, duration and isPlaying are only valid
     * after preparation.
     */
    private boolean musicPrepared;
    private MediaPlayer musicPlayer;
    private int mpPreparedIndex = -1;
    private long musicPendingSeekMs = -1L;
    /**
     * True from prepareAsync until the prepared or error callback, which is the window in which
     * toggle only flips the intent.
     */
    private boolean preparing;
    /**
     * Bumped on each load so that a deferred auto-skip queued by onTrackFailed can tell the user
     * has since picked another track.
     */
    private int loadGeneration;
    private Runnable musicProgressTicker;
    /**
     * Set once when the owner is destroyed; post and the deferred skip check it so no work reaches
     * a released player.
     */
    private boolean released;
    private boolean inBackground;
    /**
     * Marks a pause caused by going to the background, so onForeground resumes only playback it
     * paused itself.
     */
    private boolean pausedForBackground;
    // Track failure state: errorSeq increases on every failed track so the panel can alert.
    private String lastError = "";
    private int errorSeq;
    /**
     * Counts failures in a row; it is reset by a successful prepare or a new queue and compared
     * with the queue size to stop skipping.
     */
    private int consecutiveErrors;

    /**
     * Keeps only the application context and listens to the whole application's activity
     * callbacks, acting only on those for the owner instance.
     */
    public PhoneMusicController(Activity owner) {
        this.appContext = owner.getApplicationContext();
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle s) {}
            @Override public void onActivityStarted(Activity a) { if (a == owner) onForeground(); }
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) { if (a == owner) onBackground(); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a == owner) {
                    // Set before releasing so any command already queued on the handler is skipped
                    // instead of recreating a player.
                    released = true;
                    releaseMusicPlayer();
                    // Unregistering drops the application's reference to this callback, and
                    // through it to the owner, after the activity is gone.
                    owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    private void onBackground() {
        // Recorded even with no player so that a track still preparing is held paused by the
        // prepared listener.
        inBackground = true;
        if (released || musicPlayer == null) return;
        try {
            // Only a prepared, playing player is paused; a buffering track is handled through
            // inBackground instead.
            if (musicPrepared && musicPlayer.isPlaying()) {
                musicPlayer.pause();
                pausedForBackground = true;
                stopMusicProgressTicker();
                pushMusicState();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private void onForeground() {
        inBackground = false;
        if (!pausedForBackground) return;
        pausedForBackground = false;
        // The flag is cleared first, so a stale mark cannot resume playback on a later foreground
        // after the user stopped or the player was released.
        if (released || musicPlayer == null || !musicPrepared || !musicWantPlay) return;
        try {
            musicPlayer.start();
            startMusicProgressTicker();
        } catch (IllegalStateException ignored) {
        }
        pushMusicState();
    }

    /**
     * Runs the task on the main looper and drops it if the controller was released while it
     * waited.
     */
    private void post(Runnable task) {
        uiHandler.post(() -> {
            if (!released) task.run();
        });
    }

    public void playQueue(String jsonArray, int startIndex) {
        post(() -> musicSetQueue(jsonArray, startIndex));
    }

    public void toggle() { post(this::musicTogglePlay); }
    public void next() { post(() -> musicAdvance(1, true)); }
    public void previous() { post(() -> musicAdvance(-1, true)); }
    public void stop() { post(this::musicStopPlayback); }

    public void seek(int positionSeconds) {
        // The upper bound keeps the later seconds-to-milliseconds multiply in int range: 2147483 ×
        // 1000 = 2,147,483,000, below 2,147,483,647.
        post(() -> musicSeekTo(Math.min(2147483, Math.max(0, positionSeconds))));
    }

    public void shuffle(boolean enabled) {
        post(() -> {
            musicShuffle = enabled;
            pushMusicState();
        });
    }

    public void repeat(int mode) {
        post(() -> {
            // Any other value, such as -1 or 5, falls back to 0 (repeat off).
            musicRepeat = mode >= 0 && mode <= 2 ? mode : 0;
            pushMusicState();
        });
    }

    public void volume(int percent) {
        post(() -> {
            // Clamped to 0..100, so 150 becomes 100 and -20 becomes 0.
            musicVolumePercent = Math.max(0, Math.min(100, percent));
            applyMusicVolume();
            pushMusicState();
        });
    }

    // Panel just mounted: have it pull the current state (song + track position).
    public void requestState() { post(this::pushMusicState); }

    public void playUrl(String url, String title) {
        // Only http or https URLs of at most 255 characters are accepted; anything else returns
        // without changing playback.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || url.length() > 255) return;
        try {
            JSONObject track = new JSONObject();
            track.put("id", "link");
            track.put("title", title == null || title.trim().isEmpty() ? "Musik dari link" : title.trim());
            track.put("artist", "Link");
            track.put("album", "Link");
            track.put("cover", "");
            // A duration of 0 makes musicDurationSeconds rely on the player's own duration once
            // prepared.
            track.put("duration", 0);
            track.put("url", url);
            // Replaces the whole queue with this single track and starts it at index 0.
            playQueue(new JSONArray().put(track).toString(), 0);
        } catch (JSONException ignored) {
        }
    }

    private void ensureMusicPlayer() {
        if (musicPlayer != null) return;
        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // Listeners are set once, since the player is only built when musicPlayer is null.
        musicPlayer.setOnPreparedListener(mp -> {
            musicPrepared = true;
            preparing = false;
            // A successful prepare clears the failure streak and the error text, while errorSeq
            // keeps its count.
            consecutiveErrors = 0;
            lastError = "";
            applyMusicVolume();
            // musicPendingSeekMs is consumed here and cleared, so a stored seek applies only to
            // the next prepared track.
            if (musicPendingSeekMs > 0) {
                try { mp.seekTo((int) musicPendingSeekMs); } catch (IllegalStateException ignored) {}
            }
            musicPendingSeekMs = -1L;
            if (musicWantPlay && inBackground) {
                // Went to the background while buffering: hold the track paused until
                // the activity comes back to the foreground.
                pausedForBackground = true;
            } else if (musicWantPlay) {
                mp.start();
                startMusicProgressTicker();
            }
            pushMusicState();
        });
        musicPlayer.setOnCompletionListener(mp -> {
            // Repeat-one reloads the same index; otherwise the advance is automatic, so the end of
            // the queue stops playback unless repeat-all is set.
            if (musicRepeat == 2) musicLoadIndex(musicIndex, true);
            else musicAdvance(1, false);
        });
        musicPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "[MUSIC] MediaPlayer error what=" + what + " extra=" + extra);
            musicPrepared = false;
            preparing = false;
            // Reset returns the player to the idle state, which the next setDataSource requires.
            try { mp.reset(); } catch (IllegalStateException ignored) {}
            onTrackFailed("player error " + what + "/" + extra);
            // Returning true marks the error handled, so MediaPlayer does not also fire the
            // completion listener and advance a second time.
            return true;
        });
    }

    // One track failed to load/play. Skip it automatically, but stop and alert the panel
    // once consecutive failures cover the whole queue.
    private void onTrackFailed(String reason) {
        Log.w(TAG, "[MUSIC] track " + musicIndex + " cannot play: " + reason);
        musicPrepared = false;
        preparing = false;
        lastError = "Lagu tidak dapat diputar";
        errorSeq++;
        consecutiveErrors++;
        // With three queued tracks that all fail, the first two failures skip ahead and the third
        // stops playback and leaves the error for the panel.
        if (consecutiveErrors >= musicQueue.size()) {
            musicWantPlay = false;
            stopMusicProgressTicker();
            pushMusicState();
            return;
        }
        pushMusicState();
        // The skip is posted rather than run here so the current callback finishes first, and the
        // captured generation cancels it if a new load happened meanwhile.
        int gen = loadGeneration;
        uiHandler.post(() -> {
            if (released || gen != loadGeneration) return; // user acted meanwhile
            musicAdvance(1, false);
        });
    }

    private void releaseMusicPlayer() {
        stopMusicProgressTicker();
        if (musicPlayer != null) {
            // release runs in finally, so the native player is freed even if reset throws, and the
            // null lets ensureMusicPlayer build a fresh one.
            try { musicPlayer.reset(); } catch (IllegalStateException ignored) {} finally { musicPlayer.release(); }
            musicPlayer = null;
        }
        musicPrepared = false;
        musicWantPlay = false;
    }

    private void applyMusicVolume() {
        if (musicPlayer == null) return;
        // The percent maps to a linear gain on both channels, e.g. 75 gives 0.75.
        float volume = Math.max(0, Math.min(100, musicVolumePercent)) / 100f;
        try { musicPlayer.setVolume(volume, volume); } catch (IllegalStateException ignored) {}
    }

    private void musicSetQueue(String jsonArray, int startIndex) {
        // Payloads over 1,048,576 characters are ignored, and only the first 512 entries are read.
        if (jsonArray == null || jsonArray.length() > 1_048_576) return;
        ArrayList<JSONObject> tracks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0, n = Math.min(512, array.length()); i < n; i++) {
                JSONObject track = array.optJSONObject(i);
                String url = track == null ? "" : track.optString("url", "");
                // Entries that are not objects or lack an http(s) url are dropped, so indices
                // refer to the filtered list.
                if (track != null && (url.startsWith("https://") || url.startsWith("http://"))) tracks.add(track);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[MUSIC] bad queue json", e);
            return;
        }
        // If nothing survives filtering, the current queue and playback are left as they were.
        if (tracks.isEmpty()) return;
        // A fresh queue means the user did something: give them a clean slate on alerts.
        consecutiveErrors = 0;
        lastError = "";
        musicQueue.clear();
        musicQueue.addAll(tracks);
        // startIndex is applied to the filtered list: with [ftp entry, https entry] and startIndex
        // 1, one track remains and the index falls back to 0.
        int index = startIndex < 0 || startIndex >= musicQueue.size() ? 0 : startIndex;
        musicLoadIndex(index, true);
    }

    private void musicLoadIndex(int index, boolean play) {
        if (index < 0 || index >= musicQueue.size()) return;
        ensureMusicPlayer();
        musicIndex = index;
        mpPreparedIndex = index;
        musicWantPlay = play;
        // Incremented before loading so a pending auto-skip from an earlier failure is discarded.
        loadGeneration++;
        String url = musicQueue.get(index).optString("url", "");
        if (url.isEmpty()) {
            // An entry with no url is skipped by advancing instead of being handed to the player.
            musicAdvance(1, false);
            return;
        }
        stopMusicProgressTicker();
        musicPrepared = false;
        preparing = false;
        try { musicPlayer.reset(); } catch (IllegalStateException ignored) {}
        startDataSource(url);
        pushMusicState();
    }

    // setDataSource + prepareAsync, treating any failure as a track failure (no silent
    // stall). Errors during async preparation arrive via the player callbacks.
    private void startDataSource(String url) {
        // The player is checked again because the track-failure path can run this after the player
        // is gone.
        if (musicPlayer == null) return;
        try {
            musicPlayer.reset();
            musicPlayer.setDataSource(url);
            // Set before prepareAsync so the state pushed below already shows the loading spinner
            // when play is wanted.
            preparing = true;
            musicPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "[MUSIC] setDataSource failed", e);
            onTrackFailed("setDataSource");
            return;
        }
        pushMusicState();
    }

    /**
     * Three cases: while buffering only the intent flips, a prepared track is paused or started,
     * and otherwise the current or first track is loaded to play.
     */
    private void musicTogglePlay() {
        if (preparing) {
            // Still buffering: pressing play/pause toggles the "start when ready" intent.
            musicWantPlay = !musicWantPlay;
            pushMusicState();
            return;
        }
        if (musicPlayer != null && musicPrepared) {
            try {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    musicWantPlay = false;
                    stopMusicProgressTicker();
                } else {
                    musicPlayer.start();
                    musicWantPlay = true;
                    startMusicProgressTicker();
                }
            } catch (IllegalStateException ignored) {
            }
            pushMusicState();
            return;
        }
        // Covers a track that failed or was never prepared: it is reloaded instead of toggling a
        // player that cannot play.
        if (!musicQueue.isEmpty()) musicLoadIndex(musicIndex >= 0 ? musicIndex : 0, true);
    }

    private void musicAdvance(int delta, boolean userInitiated) {
        if (musicQueue.isEmpty()) return;
        int next;
        // Shuffle ignores delta and repeat and picks any index other than the current one; with
        // three tracks and index 1 the result is 0 or 2.
        if (musicShuffle && musicQueue.size() > 1) {
            do {
                next = (int) (Math.random() * musicQueue.size());
            } while (next == musicIndex);
        } else {
            next = musicIndex + delta;
            if (next >= musicQueue.size()) {
                // A user's next wraps from the last track to the first; automatic advance wraps
                // only with repeat-all and otherwise stops with the track left loaded.
                if (musicRepeat == 1 || userInitiated) next = 0;
                else {
                    musicWantPlay = false;
                    stopMusicProgressTicker();
                    pushMusicState();
                    return;
                }
            } else if (next < 0) {
                // Previous from the first track wraps to the last.
                next = musicQueue.size() - 1;
            }
        }
        musicLoadIndex(next, true);
    }

    private void musicSeekTo(int positionSeconds) {
        if (musicPlayer == null || !musicPrepared) return;
        try {
            // The panel speaks in seconds and MediaPlayer in milliseconds; the clamp in seek keeps
            // this product in range.
            musicPlayer.seekTo(Math.max(0, positionSeconds) * 1000);
        } catch (IllegalStateException ignored) {
        }
        pushMusicState();
    }

    /**
     * Stop keeps the queue and the prepared track and rewinds to 0, so the next toggle plays from
     * the start without reloading.
     */
    private void musicStopPlayback() {
        stopMusicProgressTicker();
        musicWantPlay = false;
        if (musicPlayer != null && musicPrepared) {
            try {
                if (musicPlayer.isPlaying()) musicPlayer.pause();
                musicPlayer.seekTo(0);
            } catch (IllegalStateException ignored) {
            }
        }
        pushMusicState();
    }

    private void startMusicProgressTicker() {
        // Any pending run is removed first so repeated starts never schedule the ticker twice.
        stopMusicProgressTicker();
        if (musicProgressTicker == null) {
            musicProgressTicker = new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer == null || !musicPrepared) return;
                    pushMusicState();
                    boolean playing = false;
                    try {
                        playing = musicPlayer.isPlaying();
                    } catch (IllegalStateException ignored) {
                    }
                    // The ticker reschedules itself only while playing, so after a pause or the
                    // end of a track it pushes one last state and stops.
                    if (playing) uiHandler.postDelayed(this, MUSIC_PROGRESS_INTERVAL_MS);
                }
            };
        }
        uiHandler.postDelayed(musicProgressTicker, MUSIC_PROGRESS_INTERVAL_MS);
    }

    private void stopMusicProgressTicker() {
        if (musicProgressTicker != null) uiHandler.removeCallbacks(musicProgressTicker);
    }

    private boolean isMusicPlaying() {
        if (musicPlayer == null || !musicPrepared) return false;
        try {
            return musicPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private int musicPositionSeconds() {
        if (musicPlayer == null || !musicPrepared) return 0;
        try {
            // Milliseconds are floored to whole seconds, e.g. 61999 ms reports 61.
            return Math.max(0, musicPlayer.getCurrentPosition() / 1000);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Prefers the player's duration for the loaded track; when it is not prepared or reports 0 or
     * less, the queue entry's "duration" field is used, defaulting to 0.
     */
    private int musicDurationSeconds() {
        if (musicPlayer != null && musicPrepared && mpPreparedIndex == musicIndex) {
            try {
                int duration = musicPlayer.getDuration();
                // Integer division floors the duration, e.g. 215500 ms gives 215.
                if (duration > 0) return duration / 1000;
            } catch (IllegalStateException ignored) {
            }
        }
        if (musicIndex >= 0 && musicIndex < musicQueue.size()) return musicQueue.get(musicIndex).optInt("duration", 0);
        return 0;
    }

    private String buildMusicStateJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("t", "music_state");
            data.put("appId", "spotify");
            data.put("output", "phone");
            // Spinner follows user intent, not hardware state: "start play" set =>
            // spinner on until prepared/error/stop, "pause" set => spinner off immediately.
            data.put("loading", preparing && musicWantPlay);
            data.put("error", lastError);
            data.put("errorSeq", errorSeq);
            // The current track is sent as the queue's JSON object itself, or JSON null when no
            // valid index is selected.
            JSONObject track = musicIndex >= 0 && musicIndex < musicQueue.size() ? musicQueue.get(musicIndex) : null;
            if (track != null) data.put("current", track);
            else data.put("current", JSONObject.NULL);
            data.put("playing", isMusicPlaying());
            data.put("index", musicIndex);
            data.put("queueCount", musicQueue.size());
            data.put("position", musicPositionSeconds());
            data.put("duration", musicDurationSeconds());
            data.put("shuffle", musicShuffle);
            data.put("repeat", musicRepeat);
            data.put("volume", musicVolumePercent);
        } catch (JSONException e) {
            Log.e(TAG, "[MUSIC] state json build failed", e);
        }
        return data.toString();
    }

    /**
     * Sends nothing when there is no overlay manager or no "phone" web view, and the script only
     * calls PhoneMusicSync if the page defines it.
     */
    private void pushMusicState() {
        CefOverlayManager ov = CefOverlayManager.getInstance();
        if (ov == null || ov.getWebView("phone") == null) return;
        ov.evaluateJavascript("phone", "window.PhoneMusicSync&&window.PhoneMusicSync("
                + VsMusicSource.jsString(buildMusicStateJson()) + ");");
    }
}
