/*
 * Plays a bundled looping video in a TextureView that is inserted at the bottom of a layout and
 * cropped to cover it. attach() first rejects weak devices and an unopenable asset, then the
 * constructor adds the view; playback only begins once the surface texture becomes available, and
 * the MediaPlayer is prepared asynchronously. When preparation finishes, the player seeks to a
 * position shared by all instances and takes its volume from shared preferences. stop() fades the
 * view alpha and the audio together through fadeGain, then releases the player and removes the
 * view. The prepared, paused and stopped flags gate every player call, so calls made before
 * preparation are deferred or ignored.
 */
package com.wellalin.online.launcher.vice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A cropped full-size TextureView playing the looping loading video behind a
 * layout, with volume/mute from prefs and a fade-out on teardown.
 */
public final class LobbyVideo implements TextureView.SurfaceTextureListener {

	/**
	 * The download-screen instance. While it is non-null, attachDownload returns early. toggleMute
	 * also reaches the video through this field.
	 */
	private static LobbyVideo sDownload;

	/**
	 * Full-size video behind the download screen, kept until
	 * detachDownload() is called.
	 */
	public static void attachDownload(View downloadRoot) {
		try {
			// Only a ViewGroup can host the inserted TextureView. The null check on sDownload
			// keeps a second call from stacking another video.
			if (!(downloadRoot instanceof ViewGroup) || sDownload != null) {
				return;
			}
			Context context = downloadRoot.getContext();
			LobbyVideo video = attach(context, (ViewGroup) downloadRoot);
			if (video == null) {
				return;
			}
			sDownload = video;
			// hide the screen's back view while the video plays
			View back = null;
			// The id is looked up by name at runtime. A result of 0 means no such resource exists,
			// and then nothing is hidden.
			int backId = context.getResources().getIdentifier("back", "id",
					context.getPackageName());
			if (backId != 0) {
				back = downloadRoot.findViewById(backId);
			}
			if (back != null) {
				back.setVisibility(View.INVISIBLE);
			}
		} catch (Throwable t) {
			// Any failure is only logged, and the screen carries on without video.
			Log.w(TAG, "download screen video: " + t);
		}
	}

	public static void detachDownload() {
		// The field is cleared before stopping, so a following attachDownload can attach a fresh
		// instance while the old one is still fading out over 400 ms.
		LobbyVideo video = sDownload;
		sDownload = null;
		if (video != null) {
			video.stop(400);
		}
	}

	private static final String TAG = "ViceLobbyVideo";

	static final String ASSET = "loading/vs_loading.mp4";
	static final String PREFS = "com.meldarex.mobile";

	/**
	 * Reports weak for a device with no 64-bit ABI or with total RAM at or below the limit. A
	 * totalMem of 0, or any exception, counts as not weak.
	 */
	static boolean weakDevice(Context context) {
		try {
			// no 64-bit ABI at all
			if (Build.SUPPORTED_64_BIT_ABIS.length == 0) {
				return true;
			}
			ActivityManager am = (ActivityManager)
					context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// at most 3300 MB of total RAM
			return info.totalMem > 0 && info.totalMem <= 3_460_300_800L;
		} catch (Throwable t) {
			return false;
		}
	}

	private final Context context;
	private final TextureView view;

	private MediaPlayer player;
	private Surface surface;
	private boolean prepared;
	private boolean paused;
	private boolean stopped;

	/**
	 * Stays at 1 during normal play. The fade in stop() drives it to 0, and both applyVolume and
	 * the view alpha follow it.
	 */
	private float fadeGain = 1f;
	private ValueAnimator fade;

	// Loop position shared across LobbyVideo instances so a new instance
	// continues where the last one left off.
	private static int sResumeMs = 0;

	private LobbyVideo(Context appCtx, ViewGroup parent) {
		// The application context is kept for preferences and assets. The TextureView itself is
		// built with the context that was passed in.
		context = appCtx.getApplicationContext();
		view = new TextureView(appCtx);
		view.setOpaque(false);
		view.setSurfaceTextureListener(this);
		// index 0 = bottom of z-order
		parent.addView(view, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** null = nothing to show this session (weak device/missing asset). */
	public static LobbyVideo attach(Context context, ViewGroup rootView) {
		// When the context is a ViceLobbyActivity, the device check is skipped and only the asset
		// check applies.
		if (!(context instanceof ViceLobbyActivity) && weakDevice(context)) {
			Log.i(TAG, "no loading video on this phone (32-bit only or low RAM)");
			return null;
		}
		try {
			// Opening and closing the descriptor proves that openFd works on the asset, which
			// start() relies on later.
			context.getAssets().openFd(ASSET).close();
		} catch (Exception e) {
			Log.w(TAG, "no lobby video: " + e);
			return null;
		}
		return new LobbyVideo(context, rootView);
	}

	public void applyVolume() {
		// Before preparation this does nothing. The prepared listener calls it once the player is
		// ready.
		if (player == null || !prepared) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		float gain = 0f;
		if (!prefs.getBoolean("lobby_music_muted", false)) {
			// Stored values are clamped to 0..100. For example, the default 60 gives a gain of
			// 0.6, and halfway through a fade (fadeGain 0.5) both channels are set to 0.3.
			int percent = Math.max(0, Math.min(100, prefs.getInt("lobby_music_volume", 60)));
			gain = percent / 100f;
		}
		// fadeGain scales the user volume down during a fade-out
		try {
			player.setVolume(gain * fadeGain, gain * fadeGain);
		} catch (IllegalStateException ignore) {
		}
	}

	public void pause() {
		// The flag is set even without a prepared player, so the prepared listener will not
		// auto-start playback.
		paused = true;
		if (player != null && prepared && !stopped) {
			try {
				if (player.isPlaying()) {
					player.pause();
				}
				// remember the position for the next instance
				sResumeMs = player.getCurrentPosition();
			} catch (IllegalStateException ignore) {
			}
		}
	}

	public void resume() {
		// Clearing the flag before preparation lets the prepared listener start playback itself.
		paused = false;
		if (player != null && prepared && !stopped) {
			try {
				player.start();
			} catch (IllegalStateException ignore) {
			}
		}
	}

	public void stop(long fadeMs) {
		// Only the first call has any effect, because stopped is never reset.
		if (stopped) {
			return;
		}
		stopped = true;
		// With no prepared player, or with a fade duration of zero or less, teardown happens at
		// once.
		if (player == null || !prepared || fadeMs <= 0) {
			release();
			return;
		}
		if (fade != null) {
			fade.cancel();
		}
		// fades video and audio together, then releases
		fade = ValueAnimator.ofFloat(1f, 0f);
		fade.setDuration(fadeMs);
		fade.addUpdateListener(a -> {
			fadeGain = (Float) a.getAnimatedValue();
			applyVolume();
			view.setAlpha(fadeGain);
		});
		fade.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				// onAnimationEnd also fires after cancel(), so a cancelled fade still releases the
				// player.
				release();
			}
		});
		fade.start();
	}

	public boolean isStopped() {
		return stopped;
	}

	public android.view.View getView() {
		return view;
	}

	private void release() {
		releasePlayer();
		// Removing the view takes it out of the layout. Without this, the last frame would stay
		// behind the screen.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			// save the resume point before the player goes away
			try {
				if (prepared) {
					// The position is saved only when the player is prepared. Any exception from
					// reading it or from release is swallowed.
					sResumeMs = player.getCurrentPosition();
				}
				player.release();
			} catch (Exception ignore) {
			}
			player = null;
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		prepared = false;
	}

	// --- TextureView.SurfaceTextureListener ---

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		start(texture);
	}

	private void start(SurfaceTexture texture) {
		// After onSurfaceTextureDestroyed the player is null again, so a new surface builds a new
		// player that resumes from sResumeMs.
		if (stopped || player != null) {
			return;
		}
		// MediaPlayer holds its own reference to the descriptor once setDataSource returns, so
		// closing the asset descriptor at the end of the block is allowed.
		try (AssetFileDescriptor afd = context.getAssets().openFd(ASSET)) {
			surface = new Surface(texture);
			player = new MediaPlayer();
			player.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build());
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setSurface(surface);
			player.setLooping(true);
			player.setOnVideoSizeChangedListener((p, w, h) -> fit(w, h));
			player.setOnPreparedListener(mp -> {
				prepared = true;
				fit(mp.getVideoWidth(), mp.getVideoHeight());
				applyVolume();
				// The player seeks only when the saved position is above 0 and more than a second
				// before the end. With a duration of 20000 ms, positions 1 to 18999 are restored,
				// and anything else starts from 0.
				if (sResumeMs > 0 && sResumeMs < mp.getDuration() - 1000) {
					mp.seekTo(sResumeMs);
				}
				if (!paused && !stopped) {
					mp.start();
				}
				if (stopped) {
					release();
				}
			});
			player.setOnErrorListener((mp, what, extra) -> {
				Log.w(TAG, "video error " + what + "/" + extra);
				// Returning true marks the error as handled, so no completion callback follows.
				return true;
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "video start failed: " + e);
			// Frees whatever was created before the failure. The view stays attached with nothing
			// playing.
			releasePlayer();
		}
	}

	/**
	 * "Cover" crop: scale to fill the whole view, centered horizontally and
	 * anchored at the top.
	 */
	private void fit(int videoW, int videoH) {
		// Example: a 1080x2400 view and a 1920x1080 video give scale = max(0.5625, 2.222) = 2.222,
		// scaledW 4266.7 and scaledH 2400. The matrix scales x by 3.95 and y by 1, then shifts
		// left by 1593.3 px.
		int vw = view.getWidth();
		int vh = view.getHeight();
		if (videoW <= 0 || videoH <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		float scale = Math.max(vw / (float) videoW, vh / (float) videoH);
		float scaledW = videoW * scale;
		float scaledH = videoH * scale;
		Matrix matrix = new Matrix();
		// A TextureView stretches each frame to its own bounds, so the scale is expressed relative
		// to the view size rather than the video size.
		matrix.setScale(scaledW / vw, scaledH / vh);
		matrix.postTranslate((vw - scaledW) / 2f, 0f);
		view.setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		// Re-crops after the view is resized. This only happens once the player knows the video
		// size.
		if (player != null && prepared) {
			fit(player.getVideoWidth(), player.getVideoHeight());
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		releasePlayer();
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}

	/** Flips the stored mute flag, applies it to the download screen video
	 *  and returns the new muted state. */
	public static boolean toggleMute(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The stored flag defaults to false, so the first toggle mutes.
		boolean mutedNow = !prefs.getBoolean("lobby_music_muted", false);
		prefs.edit().putBoolean("lobby_music_muted", mutedNow).apply();
		if (sDownload != null) {
			sDownload.applyVolume();
		}
		return mutedNow;
	}
}
