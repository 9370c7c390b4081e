/*
 * Plays short radio sound effects through one shared SoundPool, loading each .wav named in FILES
 * from assets once. init builds the pool, queues every file and records each sample id, and the
 * load listener marks a slot ready only when its sample reports status 0. Every play path ends in
 * play(int, float), which first initialises lazily through ensure. It then drops requests for
 * unready slots or ones inside a per-sound minimum gap, and plays outside the lock.
 * playServerSound, playServerSoundAt and playUiKind turn outside ids into slot constants and
 * report whether the id was known.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

/** VSRadio SFX in assets/sounds/vsradio/ (.wav). */
public final class RadioSounds {
	private RadioSounds() {
	}

	/**
	 * Slot indices: each must match the position of its name in FILES and of its gap in
	 * MIN_GAP_MS.
	 */
	static final int RADIO_ON = 0;
	static final int RADIO_OFF = 1;
	static final int CONNECT = 2;
	static final int DISCONNECT = 3;
	static final int POWER_ON = 4;
	static final int POWER_OFF = 5;
	static final int KNOB = 6;
	static final int BACK = 7;
	static final int FOB = 8;

	private static final String TAG = "VSRadioSnd";
	private static final float VOLUME = 0.8f;
	private static final String DIR = "sounds/vsradio/";

	private static final String[] FILES = {
		"radio_on", "radio_off", "connect", "disconnect", "power_on", "power_off", "knob", "back", "fob"
	};

	private static SoundPool sPool;
	/**
	 * These arrays hold state for each slot and are guarded by the class lock: the sample id (0
	 * after a failed open), whether it loaded, and the last play time in uptime milliseconds.
	 */
	private static final int[] sSound = new int[FILES.length];
	private static final boolean[] sReady = new boolean[FILES.length];
	private static final long[] sLast = new long[FILES.length];

	public static synchronized void init(Context ctx) {
		if (sPool != null || ctx == null) {
			return;
		}
		try {
			Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			SoundPool pool = new SoundPool.Builder()
				.setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build())
				.build();
			pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
				synchronized (RadioSounds.class) {
					for (int i = 0; i < sSound.length; i++) {
						if (sSound[i] == sampleId) {
							sReady[i] = status == 0;
						}
					}
				}
			});
			for (int i = 0; i < FILES.length; i++) {
				try (AssetFileDescriptor afd = app.getAssets().openFd(DIR + FILES[i] + ".wav")) {
					sSound[i] = pool.load(afd, 1);
				} catch (Throwable e) {
					// A failed open leaves the slot's ready flag false, so play ignores that slot.
					sSound[i] = 0;
					Log.w(TAG, "missing " + FILES[i] + ": " + e);
				}
			}
			// Published only once every sound has been queued for loading.
			sPool = pool;
		} catch (Throwable e) {
			Log.w(TAG, "init failed", e);
		}
	}

	private static void ensure() {
		if (sPool != null) {
			return;
		}
		try {
			// When no caller has run init, this falls back to a static activity field found by
			// reflection; any failure leaves the pool null and play silent.
			Class<?> samp = Class.forName("com.wellalin.online.core.Samp");
			Object act = samp.getField("activity").get(null);
			if (act instanceof Activity) {
				init((Activity) act);
			}
		} catch (Throwable ignored) {
		}
	}

	static void play(int which) {
		play(which, VOLUME);
	}

	static void play(int which, float volume) {
		ensure();
		SoundPool pool;
		int id;
		synchronized (RadioSounds.class) {
			pool = sPool;
			if (pool == null || which < 0 || which >= FILES.length || !sReady[which]) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			// For example, KNOB has a 60 ms gap, so a second knob click 40 ms after the first is
			// dropped and sLast keeps the first time.
			if (now - sLast[which] < MIN_GAP_MS[which]) {
				return;
			}
			sLast[which] = now;
			id = sSound[which];
		}
		// Clamps 1.5 to 1 and -0.2 to 0, then plays once (loop 0) at normal rate with priority 1.
		float vol = Math.max(0f, Math.min(1f, volume));
		try {
			pool.play(id, vol, vol, 1, 0, 1f);
		} catch (Throwable e) {
			Log.w(TAG, "play failed: " + e);
		}
	}

	/** Plays the fob sound for 64011, 64012 and 24600; otherwise falls back to {@link #playServerSound}. */
	public static boolean playServerSoundAt(int soundId, float volume) {
		if (soundId == 64011 || soundId == 64012 || soundId == 24600) {
			play(FOB, volume);
			return true;
		}
		return playServerSound(soundId);
	}

	/**
	 * Skips the sound when the slot played within the caller's gap, say 500 ms; otherwise play
	 * still applies its own MIN_GAP_MS and updates sLast.
	 */
	static void playUnlessRecent(int which, long maxGapMs) {
		synchronized (RadioSounds.class) {
			if (which < 0 || which >= FILES.length) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (now - sLast[which] < maxGapMs) {
				return;
			}
		}
		play(which);
	}

	/** Maps server sound ids to radio sounds; returns false for unknown ids. */
	public static boolean playServerSound(int soundId) {
		int which;
		switch (soundId) {
			case 64001:
				which = RADIO_ON;
				break;
			case 64002:
				which = RADIO_OFF;
				break;
			case 64023:
				which = BACK;
				break;
			case 64031:
				which = CONNECT;
				break;
			case 64032:
				which = DISCONNECT;
				break;
			case 64033:
				which = POWER_ON;
				break;
			case 64034:
				which = POWER_OFF;
				break;
			case 64035:
				which = KNOB;
				break;
			default:
				return false;
		}
		// Returns true for a known id even when play drops the sound as unready or too soon.
		play(which);
		return true;
	}

	/** Maps UI sound kinds to radio sounds; returns false for unknown kinds. */
	public static boolean playUiKind(int kind) {
		switch (kind) {
			case 2:
				play(BACK);
				return true;
			case 3:
				play(CONNECT);
				return true;
			case 4:
				play(DISCONNECT);
				return true;
			case 5:
				play(POWER_ON);
				return true;
			case 6:
				play(POWER_OFF);
				return true;
			case 7:
				play(KNOB);
				return true;
			default:
				return false;
		}
	}

	/** Minimum ms between plays per sound. */
	private static final long[] MIN_GAP_MS = {
		150, 150, 120, 120, 200, 120, 60, 60, 150
	};
}
