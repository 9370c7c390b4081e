/*
 * Streams a remote playlist of tracks through a single MediaPlayer, driven by command maps passed
 * to call, which returns a state map after each command. All state is static and guarded by the
 * class lock. The playlist is fetched on a worker thread, and its result is posted to the main
 * looper. There, playIndex builds a player whose prepare, completion and error callbacks start,
 * advance or stop playback. sWant holds the wish to play apart from any player, sBackground holds
 * playback back while the app is hidden, and sPrepared gates the player calls that need a prepared
 * player. Callbacks compare their player against sPlayer, so those from a released player are
 * ignored.
 */
package com.wellalin.online.gui.manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creator music player: fetches the creator.json playlist and streams its https track URLs
 * through the platform MediaPlayer. Playlist fetches run on a background thread.
 */
final class CreatorMusic {

  private static final String TAG = "CreatorMusic";
  static final String LIST_URL = "https://cdn.musicapp.example/app/v2/test/music/creator.json";
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  /**
   * Null until the first fetch that yields at least one track; it then holds only the entries that
   * passed the https and length filter, and stays in place, because loadList only runs while it is
   * null.
   */
  private static JSONArray sList;
  /**
   * Position of the current track in sList; set to 0 whenever a new list arrives.
   */
  private static int sIndex;
  /**
   * Linear setting, clamped to 0-100 in call and squared in applyVolume.
   */
  private static int sVolume = 55; // perceptual 0-100
  /**
   * Set while a fetch thread runs, so a second start or toggle does not launch another.
   */
  private static boolean sLoading;
  private static String sError = "";
  private static boolean sWant; // playback is wanted
  private static boolean sBackground; // app in background: hold playback until foreground
  /**
   * True only between onPrepared and the next release; it gates isPlaying, seekTo and position
   * reads.
   */
  private static boolean sPrepared;
  private static MediaPlayer sPlayer;

  private CreatorMusic() {}

  /** Runs a player command and returns the resulting state. */
  static synchronized Map<String, Object> call(Map<?, ?> args) {
    // A missing or non-String action falls back to "state", which only reports; a non-numeric
    // value becomes 0.
    Object a = args == null ? null : args.get("action");
    Object rv = args == null ? null : args.get("value");
    int v = rv instanceof Number ? ((Number) rv).intValue() : 0;
    switch (a instanceof String ? (String) a : "state") {
      case "start":
        sWant = true;
        // With no list, the fetch starts playback itself because sWant is already set; with an
        // unprepared player, resume does nothing and onPrepared starts it.
        if (sList == null) loadList();
        else if (sPlayer == null) playIndex(sIndex);
        else resume();
        break;
      case "toggle":
        // pause clears sWant, so a track still preparing will not start when it becomes ready.
        if (sWant) pause();
        else {
          // Arm intent before the async load - the loaded list only starts playing when sWant is set.
          sWant = true;
          if (sList == null) loadList();
          else if (sPlayer == null) playIndex(sIndex);
          else resume();
        }
        break;
      case "next":
        if (sList != null && sList.length() > 0) {
          sWant = true;
          // Wraps around: with 5 tracks, next from index 4 goes to 0.
          playIndex((sIndex + 1) % sList.length());
        }
        break;
      case "prev":
        if (sList != null && sList.length() > 0) {
          sWant = true;
          // More than 3000 ms into a track, prev restarts it; otherwise it steps back with wrap,
          // so index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
          if (sPlayer != null && sPrepared && sPlayer.getCurrentPosition() > 3000) {
            sPlayer.seekTo(0);
          } else {
            playIndex((sIndex - 1 + sList.length()) % sList.length());
          }
        }
        break;
      case "volume":
        // For example, 150 becomes 100 and -5 becomes 0; the new level applies at once if a player
        // exists.
        sVolume = Math.max(0, Math.min(100, v));
        applyVolume();
        break;
      case "seek":
        if (sPlayer != null && sPrepared) {
          try {
            // The value is a position in milliseconds; a negative one seeks to the start.
            sPlayer.seekTo(Math.max(0, v));
          } catch (IllegalStateException ignored) {
          }
        }
        break;
      case "stop":
        sWant = false;
        // Keeps the list and index, so a later start rebuilds the player and plays the same track
        // from its beginning.
        release();
        break;
      case "state":
      default:
        break;
    }
    return state();
  }

  /** The app went to the background: pause playback. sWant stays set so foreground resumes it. */
  static synchronized void onBackground() {
    // Setting the flag first also stops a track that is still preparing, because onPrepared checks
    // sBackground before starting.
    sBackground = true;
    if (sPlayer != null && sPrepared) {
      try {
        if (sPlayer.isPlaying()) sPlayer.pause();
      } catch (IllegalStateException ignored) {
      }
    }
  }

  /** The app is back in the foreground: resume if playback is wanted. */
  static synchronized void onForeground() {
    sBackground = false;
    // A player prepared while in the background is started here; one still preparing starts in
    // onPrepared now that sBackground is false.
    if (sWant) resume();
  }

  /**
   * Builds a fresh map on each call; it reads player fields, so it runs under the class lock
   * through call.
   */
  private static Map<String, Object> state() {
    Map<String, Object> m = new HashMap<>();
    JSONObject cur = current();
    m.put("title", cur == null ? "" : cur.optString("title", ""));
    m.put("artist", cur == null ? "" : cur.optString("artist", ""));
    m.put("cover", cur == null ? "" : cur.optString("cover", ""));
    m.put("count", sList == null ? 0 : sList.length());
    m.put("index", sIndex);
    // Also reports loading while a wanted track's player exists but is not prepared yet.
    m.put("loading", sLoading || (sWant && sPlayer != null && !sPrepared));
    m.put("error", sError);
    m.put("volume", sVolume);
    boolean playing = false;
    int pos = 0;
    int dur = 0;
    if (sPlayer != null && sPrepared) {
      try {
        playing = sPlayer.isPlaying();
        pos = sPlayer.getCurrentPosition();
        dur = sPlayer.getDuration();
      } catch (IllegalStateException ignored) {
      }
    }
    // A wanted track that is not prepared yet already counts as playing.
    m.put("playing", playing || (sWant && !sPrepared && sList != null && sList.length() > 0));
    m.put("pos", pos);
    // getDuration can be -1 when the length is unknown, so it is reported as 0.
    m.put("dur", Math.max(0, dur));
    return m;
  }

  /**
   * Null when no list is loaded or the index is out of range, so state() reports empty strings.
   */
  private static JSONObject current() {
    return (sList != null && sIndex >= 0 && sIndex < sList.length())
        ? sList.optJSONObject(sIndex)
        : null;
  }

  private static void loadList() {
    if (sLoading) return;
    sLoading = true;
    sError = "";
    new Thread(
            () -> {
              JSONArray arr = null;
              String err = "";
              HttpURLConnection c = null;
              try {
                // 10-minute cache bust
                c =
                    (HttpURLConnection)
                        new URL(LIST_URL + "?t=" + (System.currentTimeMillis() / 600000)).openConnection();
                c.setConnectTimeout(8000);
                c.setReadTimeout(8000);
                // Any non-200 status takes the catch path: arr stays null and the generic error
                // message is set.
                if (c.getResponseCode() != 200) throw new IllegalStateException("HTTP " + c.getResponseCode());
                InputStream is = c.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0 && bos.size() < 256 * 1024) bos.write(buf, 0, n);
                JSONArray raw = new JSONArray(bos.toString("UTF-8"));
                // Keep only https URLs of sane length, at most 50 entries.
                JSONArray clean = new JSONArray();
                // The limit of 50 counts raw entries, so rejected entries still use up slots.
                for (int i = 0; i < raw.length() && i < 50; i++) {
                  JSONObject t = raw.optJSONObject(i);
                  String u = t == null ? "" : t.optString("url", "");
                  if (u.startsWith("https://") && u.length() < 512) clean.put(t);
                }
                arr = clean;
                // An all-filtered list is non-null but empty, so the main-thread step reports the
                // message without replacing sList.
                if (arr.length() == 0) err = "Belum ada lagu";
              } catch (Throwable e) {
                Log.w(TAG, "[MUSIC] playlist: " + e);
                err = "Musik tidak tersedia";
              } finally {
                if (c != null) c.disconnect();
              }
              final JSONArray result = arr;
              final String msg = err;
              // Results are applied on the main thread under the class lock, the same lock that
              // guards every other access.
              MAIN.post(
                  () -> {
                    synchronized (CreatorMusic.class) {
                      sLoading = false;
                      sError = msg;
                      // On failure sList stays null, so the next start or toggle fetches again.
                      if (result == null || result.length() == 0) return;
                      sList = result;
                      sIndex = 0;
                      // A stop or pause during the fetch clears sWant, so the list is kept but
                      // nothing plays.
                      if (sWant) playIndex(0);
                    }
                  });
            },
            "VsCreatorMusic")
        .start();
  }

  /**
   * The old player is always released first; if idx has no JSON object, no player remains and
   * sIndex is unchanged.
   */
  private static void playIndex(int idx) {
    release();
    JSONObject t = sList == null ? null : sList.optJSONObject(idx);
    if (t == null) return;
    sIndex = idx;
    sPrepared = false;
    try {
      MediaPlayer mp = new MediaPlayer();
      // Assigned before setup and prepareAsync so the callbacks' identity check recognises this
      // player and a failed setup releases it. Callbacks from a released player fail that check.
      sPlayer = mp;
      mp.setAudioAttributes(
          new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build());
      mp.setOnPreparedListener(
          m -> {
            synchronized (CreatorMusic.class) {
              // Callbacks from a player replaced or released meanwhile no longer match sPlayer and
              // are ignored.
              if (m != sPlayer) return;
              sPrepared = true;
              applyVolume();
              // A track prepared while in the background stays paused until onForeground calls
              // resume.
              if (sWant && !sBackground) m.start();
            }
          });
      mp.setOnCompletionListener(
          m -> {
            synchronized (CreatorMusic.class) {
              if (m != sPlayer || sList == null || sList.length() == 0) return;
              // Auto-advance wraps to the first track after the last one.
              playIndex((sIndex + 1) % sList.length());
            }
          });
      mp.setOnErrorListener(
          (m, w, ex) -> {
            Log.w(TAG, "[MUSIC] error " + w + "/" + ex + " track " + sIndex);
            synchronized (CreatorMusic.class) {
              sError = "Lagu gagal diputar";
              if (m == sPlayer) {
                sWant = false;
                release();
              }
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, which would skip to the next track.
            return true;
          });
      mp.setDataSource(t.optString("url"));
      mp.prepareAsync();
    } catch (Throwable e) {
      Log.w(TAG, "[MUSIC] play: " + e);
      sError = "Lagu gagal diputar";
      sWant = false;
      release();
    }
  }

  private static void resume() {
    // Does nothing until the player is prepared, or while the app is in the background; onPrepared
    // or onForeground covers the start then.
    if (sPlayer == null || !sPrepared || sBackground) return;
    try {
      if (!sPlayer.isPlaying()) sPlayer.start();
    } catch (IllegalStateException ignored) {
    }
  }

  private static void pause() {
    sWant = false;
    if (sPlayer == null || !sPrepared) return;
    try {
      if (sPlayer.isPlaying()) sPlayer.pause();
    } catch (IllegalStateException ignored) {
    }
  }

  private static void applyVolume() {
    if (sPlayer == null) return;
    float v = sVolume / 100f;
    // For example, 55 gives 0.55 * 0.55 = 0.3025 on both channels.
    float vol = v * v; // squared for perceived loudness
    try {
      sPlayer.setVolume(vol, vol);
    } catch (IllegalStateException ignored) {
    }
  }

  private static void release() {
    MediaPlayer mp = sPlayer;
    // sPlayer is cleared before reset so that callbacks from this player fail their identity
    // check.
    sPlayer = null;
    sPrepared = false;
    if (mp == null) return;
    try {
      mp.reset();
      mp.release();
    } catch (Throwable ignored) {
    }
  }
}
