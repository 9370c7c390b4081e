/*
 * Drives push-to-talk voice capture for a game activity. UI calls, key calls and timers run on the
 * main thread, which tracks the held mode. All microphone work runs in order on one daemon voice
 * thread, which reaches the activity's recorder object through reflection and reads packed
 * counters from native methods. A press checks permission and native readiness, marks the mode
 * held and pending, then queues startCapture; a release or stopAll queues the stop, and each stop
 * judges the finished press to pick another microphone or audio source for later presses. State
 * changes are pushed as a map over a Flutter method channel, and lifecycle and focus hooks end
 * capture when the activity leaves the foreground.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class VoicePtt {
    /**
     * Mode values stored in mHeldMode and mRecordingMode; MODE_NONE means nothing is held or
     * capturing, and modeName turns them into the strings sent to the UI.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_RADIO = 2;

    private static final String TAG = "VSVoice";
    private static final String PERMISSION = "android.permission.RECORD_AUDIO";

    /**
     * Press timing in uptime milliseconds: after 700 ms without encoder frames the UI shows
     * waiting, the watchdog ticks every 600 ms, presses under 1200 ms are not judged at stop, and
     * the quiet-headset verdict needs at least 2500 ms of capture.
     */
    private static final long WAIT_SHOW_MS = 700L;
    private static final long WATCH_MS = 600L;
    private static final long JUDGE_MS = 1200L;
    private static final long QUIET_JUDGE_MS = 2500L;
    /**
     * A headset press whose peak stays under 1500 with no reported speech counts as quiet, and two
     * such presses in a row move capture to the phone's microphone.
     */
    private static final int QUIET_PEAK = 1500;
    private static final int QUIET_PRESSES = 2;

    private static final int REQUEST_RECORD_AUDIO = 41169;
    /**
     * A peak at or below 8 counts as only silence in judgePress.
     */
    private static final int SILENT_PEAK = 8;
    private static final long RELEASE_TAIL_MS = 120L;
    private static final long SILENCE_JUDGE_MS = 1000L;
    /**
     * A re-arm needs 2500 ms without new frames once audio has flowed, or 1500 ms when no frame
     * has arrived since capture began.
     */
    private static final long REARM_STALL_MS = 2500L;
    private static final long REARM_NO_FRAMES_MS = 1500L;
    private static final long WAIT_TOAST_MS = 5000L;
    private static final long PERMISSION_REQUEST_GAP_MS = 4000L;
    /**
     * The blocked-microphone toast shows at most once per 30 s, a press that is not latched is
     * released after two minutes, and RX diagnostics are logged every 60 s while a session is up.
     */
    private static final long BLOCKED_TOAST_GAP_MS = 30_000L;
    private static final long MAX_HOLD_MS = 120_000L;
    private static final long RX_DIAG_MS = 60_000L;

    // Send gate: bit 30 marks the gate open, the rest counts withheld packets
    private static final int GATE_OPEN = 1 << 30;
    /**
     * Value handed to the native send gate at each capture start; judgeSilence logs packets as
     * withheld while the peak stays under it.
     */
    private static final int GATE_PEAK = 200;

    /**
     * The one live instance, set by install and cleared by shutdown only while it still points at
     * the object shutting down; the static entry points read it without locking.
     */
    private static VoicePtt sInstance;

    private final Activity mActivity;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs all recorder work in submission order, so a stop always runs after
     * any start queued before it; after shutdown, onVoice only logs rejected work.
     */
    private final ExecutorService mVoice = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "VSVoice");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Reflection handles onto the activity's recorder, filled by bindRecorder; mRecorder is
     * assigned last, so a null recorder means the handles must not be used.
     */
    private Object mRecorder;
    private Method mInit;
    private Method mStart;
    private Method mStop;
    private Method mInitPushStream;
    private Field mAudioRecord;
    private Field mRecording;
    private Field mSampleRate;
    private Field mChannels;
    private View mNativeRadio;
    private ImageView mNativeRadioIcon;
    /**
     * True from a press until startCapture finishes, fails or a stop runs; it is read on both
     * threads, and checkCapture skips its tick while it is set.
     */
    private volatile boolean mPending;
    /**
     * Set by checkCapture when frames stall past 700 ms and cleared when frames move again or on
     * release; while set, pushState reports the press as not active.
     */
    private volatile boolean mWaiting;
    private boolean mWaitToasted;
    /**
     * Main-thread view of the pressed mode: only press sets it and only release clears it.
     */
    private int mHeldMode = MODE_NONE;
    /**
     * Voice-thread view of the mode actually capturing, set once the recorder reports recording
     * and cleared by stopCapture, fail and a re-arm.
     */
    private volatile int mRecordingMode = MODE_NONE;
    private volatile String mLastError = "";
    /**
     * Cleared on pause and set on resume of this activity; the periodic RX log is skipped while it
     * is false.
     */
    private volatile boolean mResumed = true;
    private boolean mRadioConnected;
    private boolean mRadioMicOn;
    private boolean mRadioSynced;
    /**
     * Set by the first sync call from Flutter and never cleared, so from then on the native radio
     * button stays hidden.
     */
    private boolean mFlutterButtons;
    private long mLastRadioMicTap;
    private Object mChannel;
    private Method mInvoke;
    /**
     * mPressJudged limits judgeSilence to one run per capture, and mCaptureSince is the uptime
     * stamp of the capture start used for held times and stall measurement.
     */
    private boolean mPressJudged;
    private long mCaptureSince;
    private long mLastSilentToast;
    private long mLastBlockedToast;
    private long mLastPermissionRequest;
    private int mPermissionRequests;
    private ViewTreeObserver.OnWindowFocusChangeListener mFocus;
    private Application.ActivityLifecycleCallbacks mLifecycle;
    /**
     * mRearms counts re-arms within the current press and is reset by press, but mLastRearm is
     * not, so the spacing check also spans presses.
     */
    private int mRearms;
    private long mLastRearm;
    private long mLastFrames;
    private long mLastFramesAt;
    /**
     * True between onNewSession and a "connection lost" forceStop or shutdown; mRxDiag stops
     * reposting itself once it is false.
     */
    private boolean mSessionUp;

    /**
     * Reposts itself every 60 s while a session is up; the log itself runs on the voice thread and
     * is skipped while the activity is paused.
     */
    private final Runnable mRxDiag = new Runnable() {
        @Override
        public void run() {
            if (!mSessionUp) return;
            if (mResumed) onVoice(VoicePtt.this::logRx);
            mMain.postDelayed(this, RX_DIAG_MS);
        }
    };
    /**
     * Ticks every 600 ms while a mode is held and hands that mode to checkCapture, which drops the
     * tick if the press has changed by the time the voice thread runs it; it stops reposting once
     * nothing is held.
     */
    private final Runnable mWatchdog = new Runnable() {
        @Override
        public void run() {
            if (mHeldMode == MODE_NONE) return;
            int mode = mHeldMode;
            onVoice(() -> checkCapture(mode));
            mMain.postDelayed(this, WATCH_MS);
        }
    };
    /**
     * A pending source switch is applied at the next capture start, and mSourceSwitched blocks a
     * second switch for this instance. mPreferBuiltin is never cleared once set, so every later
     * capture asks for the phone's microphone.
     */
    private boolean mSourceSwitchPending;
    private boolean mSourceSwitched;
    private int mSwitchTo;
    private boolean mPreferBuiltin;
    /**
     * Counts consecutive quiet headset presses; judgePress resets it when a judged headset press
     * is loud enough or reports speech.
     */
    private int mQuietHeadsetPresses;

    /**
     * Ends any capture and forgets the radio state, so the next onRadioSync counts as the first
     * and plays no sound. It also restarts the 60 s RX diagnostics timer, removing any pending run
     * first so only one timer chain exists.
     */
    public static void onNewSession() {
        final VoicePtt self = sInstance;
        if (self == null) return;
        self.runMain(() -> {
            self.stopAll("new session");
            self.mRadioConnected = false;
            self.mRadioMicOn = false;
            self.mRadioSynced = false;
            self.updateNativeRadio();
            self.pushState();
            // Open the RX diagnostics window fresh for this session
            self.mSessionUp = true;
            self.mMain.removeCallbacks(self.mRxDiag);
            self.mMain.postDelayed(self.mRxDiag, RX_DIAG_MS);
        });
    }

    /**
     * Stops capture for any reason. Only the exact reason "connection lost" also closes the
     * session and queues one last RX diagnostics log on the voice thread.
     */
    public static void forceStop(String reason) {
        final VoicePtt self = sInstance;
        if (self == null) return;
        self.runMain(() -> {
            self.stopAll(reason);
            if ("connection lost".equals(reason) && self.mSessionUp) {
                self.mSessionUp = false;
                self.mMain.removeCallbacks(self.mRxDiag);
                self.onVoice(self::logRx);
            }
        });
    }

    /**
     * Example: {"hasRadio":true,"on":true,"freq":101,"micOn":true} gives connected with the mic
     * on. A freq of 0, a false flag or unparsable text gives both false, because the locals keep
     * their defaults when parsing throws.
     */
    public static void onRadioSync(String json) {
        final VoicePtt self = get();
        if (self == null || json == null) return;
        self.runMain(() -> {
            boolean connected = false;
            boolean micOn = false;
            try {
                JSONObject state = new JSONObject(json.trim());
                connected = state.optBoolean("hasRadio", false)
                        && state.optBoolean("on", false)
                        && state.optInt("freq", 0) > 0;
                micOn = connected && state.optBoolean("micOn", false);
            } catch (Throwable ignored) {
            }
            // Sounds only on observed changes, never for the initial state
            if (self.mRadioSynced) {
                // Connect and disconnect sounds go through playUnlessRecent with a 1500 ms window.
                // The radio-off sound plays only while still connected, so losing the radio plays
                // the disconnect sound alone.
                if (connected && !self.mRadioConnected) {
                    RadioSounds.playUnlessRecent(RadioSounds.CONNECT, 1500L);
                } else if (!connected && self.mRadioConnected) {
                    RadioSounds.playUnlessRecent(RadioSounds.DISCONNECT, 1500L);
                }
                if (micOn && !self.mRadioMicOn) {
                    RadioSounds.play(RadioSounds.RADIO_ON);
                } else if (!micOn && self.mRadioMicOn && connected) {
                    RadioSounds.play(RadioSounds.RADIO_OFF);
                }
            }
            self.mRadioSynced = true;
            self.mRadioConnected = connected;
            self.mRadioMicOn = micOn;
            self.updateNativeRadio();
            self.pushState();
        });
    }

    /**
     * Taps within 400 ms of the previous one are dropped. The stamp is updated even when the radio
     * is not connected, so a burst of taps gives one toast.
     */
    private void toggleRadioMic() {
        long now = SystemClock.uptimeMillis();
        if (now - mLastRadioMicTap < 400L) return;
        mLastRadioMicTap = now;
        if (!mRadioConnected) {
            toast("Radio tidak terhubung.");
            return;
        }
        // The toggle is sent as a text command through a bridge class found by reflection; the new
        // mic state only shows once onRadioSync reports it back.
        dispatch("/radiomic");
    }

    /**
     * Key down presses local mode and key up releases it with the gesture reason "ui", so the
     * release keeps the short audio tail.
     */
    public static void keyVoice(boolean down) {
        final VoicePtt self = get();
        if (self == null) return;
        self.runMain(() -> {
            if (down) {
                self.press(MODE_LOCAL);
            } else {
                self.release(MODE_LOCAL, "ui");
            }
        });
    }

    public static void keyRadio() {
        final VoicePtt self = get();
        if (self == null) return;
        self.runMain(self::toggleRadioMic);
    }

    /**
     * Returns false for method names it does not handle, so other handlers can take them. For
     * "voicePtt" the flags are checked in the order radioMic, sync, then on; a call with on true
     * and mode "radio" still becomes a radio toggle inside press.
     */
    public static boolean onUiCall(String method, Object call) {
        final VoicePtt self = get();
        if (self == null) return false;
        if ("startVoiceRecorder".equals(method)) {
            self.runMain(() -> self.press(MODE_LOCAL));
            return true;
        }
        if ("stopVoiceRecorder".equals(method)) {
            self.runMain(() -> self.release(MODE_LOCAL, "ui"));
            return true;
        }
        if (!"voicePtt".equals(method)) return false;
        // A missing or unreadable argument comes back null, so each boolean flag then counts as
        // false and mode falls back to local.
        Object onArg = argument(call, "on");
        int mode = "radio".equals(argument(call, "mode")) ? MODE_RADIO : MODE_LOCAL;
        boolean sync = Boolean.TRUE.equals(argument(call, "sync"));
        boolean radioMic = Boolean.TRUE.equals(argument(call, "radioMic"));
        boolean latch = Boolean.TRUE.equals(argument(call, "latch"));
        if (radioMic) {
            self.runMain(self::toggleRadioMic);
        } else if (sync) {
            // Flutter HUD displays its own buttons: ours stay hidden
            self.runMain(() -> {
                self.mFlutterButtons = true;
                self.updateNativeRadio();
                self.pushState();
            });
        } else if (Boolean.TRUE.equals(onArg)) {
            self.runMain(() -> self.press(mode, latch));
        } else {
            self.runMain(() -> self.release(mode, "ui"));
        }
        return true;
    }

    // Main thread.
    private void press(int mode) {
        press(mode, false);
    }

    /**
     * Checks run in order: radio toggles, a press while already held is dropped, missing
     * permission triggers a request, and native info showing voice audio not started refuses the
     * press. Each refusal sets mLastError so the pushed state tells the UI why.
     */
    private void press(int mode, boolean latch) {
        // Radio is a toggle, not hold-to-talk
        if (mode == MODE_RADIO) {
            toggleRadioMic();
            return;
        }
        // Modes are exclusive while held
        if (mHeldMode != MODE_NONE) {
            if (mHeldMode != mode) {
                Log.i(TAG, "press " + modeName(mode) + " ignored: " + modeName(mHeldMode) + " held");
            }
            return;
        }
        if (!hasPermission()) {
            askPermission();
            mLastError = "perm";
            pushState();
            return;
        }
        // The engine's voice audio must already be started before a press can capture
        int info = nativeInfo();
        // A native failure gives -1, and the press then goes ahead. Otherwise it is refused when
        // the bit of value 4 is set and the bit of value 1 is clear: info 0x4 refuses, while 0x5
        // or 0x0 pass.
        if (info >= 0 && (info & 4) != 0 && (info & 1) == 0) {
            Log.w(TAG, "press refused: voice audio not started (info=0x" + Integer.toHexString(info) + ")");
            toast("Voice chat belum siap. Tunggu sebentar setelah masuk ke kota.");
            mLastError = "notready";
            pushState();
            return;
        }

        // State is set on the main thread before the start is queued, so a release that arrives
        // first already sees the held mode and queues its stop behind the start.
        mHeldMode = mode;
        mHeldSince = SystemClock.uptimeMillis();
        mLastError = "";
        mPending = true;
        // Hold-to-talk is force released at the cap; latched presses are not
        mMain.removeCallbacks(mHoldLimit);
        if (!latch) mMain.postDelayed(mHoldLimit, MAX_HOLD_MS);
        mRearms = 0;
        mWaitToasted = false;
        pushState();
        // The start is queued before the watchdog is reset, so the first tick lands 600 ms after
        // the press.
        onVoice(() -> startCapture(mode));
        mMain.removeCallbacks(mWatchdog);
        mMain.postDelayed(mWatchdog, WATCH_MS);
    }

    /**
     * Uptime of the current press, read by mHoldLimit.
     */
    private long mHeldSince;
    /**
     * Runs two minutes after a press that is not latched. It re-checks the held time with 50 ms
     * slack, so it releases only once at least 119950 ms have passed since the current press.
     */
    private final Runnable mHoldLimit = () -> {
        int held = mHeldMode;
        if (held == MODE_NONE || SystemClock.uptimeMillis() - mHeldSince < MAX_HOLD_MS - 50L) return;
        toast("Tombol bicara dilepas otomatis (maks. 2 menit).");
        release(held, "hold limit");
    };

    /**
     * Only the held mode can be released, so a release for another mode, or with nothing held, is
     * ignored. Main-thread state is cleared and pushed at once, while the stop itself runs on the
     * voice thread.
     */
    private void release(int mode, String reason) {
        if (mHeldMode == MODE_NONE || mHeldMode != mode) return;
        mHeldMode = MODE_NONE;
        mMain.removeCallbacks(mHoldLimit);
        mMain.removeCallbacks(mWatchdog);
        mWaiting = false;
        pushState();
        // Gesture releases keep a short tail of audio; other releases stop at once
        final boolean gesture = "ui".equals(reason) || "native button".equals(reason);
        // The 120 ms sleep only delays voice-thread work, and it happens only when a capture
        // actually started.
        onVoice(() -> {
            if (gesture && mRecordingMode != MODE_NONE) {
                SystemClock.sleep(RELEASE_TAIL_MS);
            }
            stopCapture(reason);
        });
    }

    /**
     * With a press held, it goes through release with the given reason. With nothing held, it
     * still queues a stop for a capture that is running or still starting.
     */
    private void stopAll(String reason) {
        if (mHeldMode != MODE_NONE) {
            release(mHeldMode, reason);
        } else if (mRecordingMode != MODE_NONE || mPending) {
            onVoice(() -> stopCapture(reason));
        }
    }

    // Voice thread.
    private void startCapture(int mode) {
        try {
            if (!bindRecorder()) {
                fail("norec", "Voice chat tidak tersedia di aplikasi ini.");
                return;
            }
            // A recorder left running is stopped first, so the start below begins from a stopped
            // recorder.
            if (Boolean.TRUE.equals(mRecording.get(mRecorder))) {
                mStop.invoke(mRecorder);
            }
            // Retry init if the recorder has no AudioRecord
            if (mAudioRecord.get(mRecorder) == null) {
                try {
                    mInit.invoke(mRecorder);
                } catch (Throwable error) {
                    Log.w(TAG, "VoiceRecorder init failed", error);
                }
                if (mAudioRecord.get(mRecorder) == null) {
                    fail("mic", "Mikrofon tidak bisa dibuka.");
                    return;
                }
            }
            // A sample rate or channel count of zero or less falls back to 48000 Hz and one
            // channel, both for the source switch and for the push stream.
            int sampleRate = mSampleRate.getInt(mRecorder);
            int channels = mChannels.getInt(mRecorder);
            // Reopen the mic with another audio source when the last one was silenced
            if (mSourceSwitchPending) switchSource(sampleRate > 0 ? sampleRate : 48000);
            mInitPushStream.invoke(mRecorder,
                    sampleRate > 0 ? sampleRate : 48000, channels > 0 ? channels : 1);
            if (mPreferBuiltin) preferBuiltinMic();
            // Called with reset true only here, while every later read passes false, so frames,
            // packets and peak seen by checkCapture and judgePress belong to this capture.
            voiceLevel(true);
            sendGate(GATE_PEAK);
            mPressJudged = false;
            // Both stamps start here, also after a re-arm, so the stall clock in checkCapture and
            // the held time in judgePress count from the latest start.
            mCaptureSince = mLastFramesAt = SystemClock.uptimeMillis();
            mLastFrames = 0;

            mStart.invoke(mRecorder);
            // Success is read back from the recorder's recording field, not from the start call;
            // false is reported as the microphone being in use.
            boolean active = Boolean.TRUE.equals(mRecording.get(mRecorder));
            mPending = false;
            if (!active) {
                fail("start", "Mikrofon sedang dipakai aplikasi lain.");
                return;
            }
            mRecordingMode = mode;
            Log.i(TAG, "capture on (" + modeName(mode) + ", " + sampleRate + " Hz, info=0x"
                    + Integer.toHexString(nativeInfo()) + ")" + deviceRate(audioRecord()));
            // The state push runs on the main thread after mRecordingMode is set, so the UI sees
            // the press as active only once the recorder reports recording.
            runMain(() -> {
                // Released while the microphone was opening: close again
                if (mHeldMode == MODE_NONE) {
                    onVoice(() -> stopCapture("released while starting"));
                }
                pushState();
            });
        } catch (Throwable error) {
            Log.e(TAG, "capture start failed", error);
            fail("start", "Voice chat gagal dimulai.");
        }
    }

    /**
     * Route, silencing and source are read from the AudioRecord before the stop, while it is still
     * recording, and judgePress then rates the finished press. Mode and pending are cleared even
     * when the stop throws.
     */
    private void stopCapture(String reason) {
        mPending = false;
        try {
            if (mRecorder != null && Boolean.TRUE.equals(mRecording.get(mRecorder))) {
                AudioRecord record = audioRecord();
                String route = route(record);
                boolean silenced = silenced(record);
                int source = source(record);
                mStop.invoke(mRecorder);
                judgePress(reason, route, silenced, source);
            }
        } catch (Throwable error) {
            Log.e(TAG, "capture stop failed (" + reason + ")", error);
        }
        mRecordingMode = MODE_NONE;
        runMain(this::pushState);
    }

    /**
     * Returns unless this mode is held, not pending and capturing. After one second it runs the
     * one-time silence verdict, then follows the native frame count to show waiting, toast after 5
     * s and re-arm the recorder.
     */
    private void checkCapture(int mode) {
        if (mHeldMode != mode || mPending || mRecordingMode != mode) return;

        if (!mPressJudged && SystemClock.uptimeMillis() - mCaptureSince >= SILENCE_JUDGE_MS
                && judgeSilence(mode)) return;

        int info = nativeInfo();
        // Bit 3: the encoder is live, so captured frames are meant to reach it
        if (info < 0 || (info & 8) == 0) return;

        long level = voiceLevel(false);
        if (level < 0L) return;
        long now = SystemClock.uptimeMillis();
        // The frame counter sits in the upper 32 bits of the packed level value.
        long frames = level >>> 32;

        if (frames != mLastFrames) {
            mLastFrames = frames;
            mLastFramesAt = now;
            if (mWaiting) {
                mWaiting = false;
                Log.i(TAG, "audio reaches the encoder (" + modeName(mode)
                        + ", after " + mRearms + " re-arm)");
                runMain(this::pushState);
            }
            return;
        }

        // Example: with frames stuck at 0 for 1600 ms, waiting is shown and, if no re-arm happened
        // in the last 3 s, the recorder is re-armed; a flow that stopped 2600 ms ago re-arms too.
        long stall = now - (frames == 0 ? mCaptureSince : mLastFramesAt);
        if (stall >= WAIT_SHOW_MS && !mWaiting) {
            mWaiting = true;
            runMain(this::pushState);
        }
        if (stall >= WAIT_TOAST_MS && !mWaitToasted) {
            mWaitToasted = true;
            toast("Voice chat sedang menyambung, mikrofon akan aktif otomatis...");
        }

        // Re-arm the capture when no frames arrive; the first five tries are
        // spaced 3 s apart, later ones 10 s
        long deadline = frames == 0 ? REARM_NO_FRAMES_MS : REARM_STALL_MS;
        long interval = mRearms < 5 ? 3000L : 10000L;
        if (stall >= deadline && now - mLastRearm >= interval) {
            mLastRearm = now;
            mRearms++;
            Log.w(TAG, "re-arm " + modeName(mode) + ": "
                    + (frames == 0 ? "no audio reached the encoder" : "audio stopped")
                    + " for " + stall + " ms (info=0x" + Integer.toHexString(info)
                    + ", try " + mRearms + ")");
            try {
                if (mRecorder != null && Boolean.TRUE.equals(mRecording.get(mRecorder))) {
                    mStop.invoke(mRecorder);
                }
            } catch (Throwable error) {
                Log.w(TAG, "re-arm stop failed", error);
            }
            // Restarts on the same voice thread. mPending makes the watchdog skip ticks until
            // startCapture finishes, and startCapture resets the counters and stamps.
            mRecordingMode = MODE_NONE;
            mPending = true;
            startCapture(mode);
            return;
        }
    }

    // Early verdict once per press: a microphone silenced by Android ends the press
    private boolean judgeSilence(int mode) {
        // Marked first, so later ticks never repeat the verdict even when this run returns false.
        mPressJudged = true;
        AudioRecord record = audioRecord();
        long level = voiceLevel(false);
        // A failed native read gives -1 for both frames and peak, which the gate check below
        // rejects.
        long frames = level < 0L ? -1L : level >>> 32;
        int peak = level < 0L ? -1 : (int) (level & 0xFFFFL);
        long held = SystemClock.uptimeMillis() - mCaptureSince;
        int gate = sendGateState();
        if (silenced(record)) {
            mLastSilentToast = SystemClock.uptimeMillis();
            Log.w(TAG, "[VOICE] microphone SILENCED by Android " + held + " ms into the press (peak "
                    + peak + ", frames " + frames + ", src " + source(record) + ", " + gateText(gate)
                    + "): press stopped, nothing more is sent");
            scheduleSourceSwitch(source(record), "silenced by Android");
            blockedNotice();
            // The release runs on the main thread with this reason, so stopCapture follows without
            // a tail, and judgePress sees the reason and skips its own blocked notice.
            runMain(() -> release(mode, "silenced by Android"));
            return true;
        }
        // Only a log: the gate is still closed after at least 25 frames with peak under 200; it
        // does not end the press.
        if (gate >= 0 && (gate & GATE_OPEN) == 0 && frames >= 25L && peak >= 0 && peak < GATE_PEAK) {
            Log.w(TAG, "[VOICE] mic peak " + peak + " < 200 for " + held + " ms (" + frames
                    + " frames): nothing sent until the voice starts (" + (gate & ~GATE_OPEN)
                    + " packets withheld)");
        }
        return false;
    }

    /**
     * Returns the packed native counters, or -1 when the native method is missing or throws.
     */
    private static long voiceLevel(boolean reset) {
        try {
            return nativeVoiceLevel(reset);
        } catch (Throwable error) {
            return -1L;
        }
    }

    private static native long nativeVoiceLevel(boolean reset);

    private static native boolean nativeVoiceDenoiseOff();

    /**
     * Calls argument(String) on whatever call object arrives, so no framework class is needed at
     * compile time; any failure gives null.
     */
    private static Object argument(Object call, String name) {
        if (call == null) return null;
        try {
            return call.getClass().getMethod("argument", String.class).invoke(call, name);
        } catch (Throwable error) {
            return null;
        }
    }

    private void dispatch(String command) {
        try {
            Class<?> bridge = Class.forName("com.wellalin.online.gui.bridge.RuntimeOverlayBridge");
            bridge.getMethod("dispatchCommand", String.class).invoke(null, command);
        } catch (Throwable error) {
            Log.w(TAG, "command not sent: " + command, error);
        }
    }

    private void toast(String message) {
        runMain(() -> {
            try {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Gives the device type text plus the product name, or "?" without a record or routed device;
     * judgePress relies on the "builtin" prefix and on "?".
     */
    private static String route(AudioRecord record) {
        try {
            AudioDeviceInfo device = record == null ? null : record.getRoutedDevice();
            if (device == null) return "?";
            String name = String.valueOf(device.getProductName());
            return deviceType(device.getType()) + (name.isEmpty() ? "" : " " + name);
        } catch (Throwable error) {
            return "?";
        }
    }

    /**
     * Types not listed become "type" followed by the number.
     */
    private static String deviceType(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "builtin_mic";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "wired_headset";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "bt_sco";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "usb_device";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "usb_headset";
            case 26 /* TYPE_BLE_HEADSET */: return "ble_headset";
            default: return "type" + type;
        }
    }

    /**
     * Uses the active recording configuration, read only from API 29 on; older systems and any
     * error count as not silenced.
     */
    private static boolean silenced(AudioRecord record) {
        if (record == null || Build.VERSION.SDK_INT < 29) return false;
        try {
            AudioRecordingConfiguration active = record.getActiveRecordingConfiguration();
            return active != null && active.isClientSilenced();
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Gives the first built-in microphone among the inputs, or null when there is none or on
     * error; null blocks every move to the phone's microphone.
     */
    private AudioDeviceInfo builtinMic() {
        try {
            AudioManager manager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            for (AudioDeviceInfo device
                    : manager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                    return device;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * A refused or failed preference is only logged, and capture carries on with the routed
     * device.
     */
    private void preferBuiltinMic() {
        AudioRecord record = audioRecord();
        AudioDeviceInfo builtin = builtinMic();
        if (record == null || builtin == null) return;
        try {
            if (!record.setPreferredDevice(builtin)) {
                Log.w(TAG, "phone microphone not accepted");
            }
        } catch (Throwable error) {
            Log.w(TAG, "phone microphone: " + error);
        }
    }

    /**
     * Called on the voice thread: pending and mode are cleared there, and the message and state
     * push happen on the main thread.
     */
    private void fail(String code, String message) {
        mPending = false;
        mRecordingMode = MODE_NONE;
        mLastError = code;
        Log.w(TAG, "capture not started: " + code);
        runMain(() -> {
            toast(message);
            pushState();
        });
    }

    // Reflection over the activity's VoiceRecorder, resolved once
    private boolean bindRecorder() {
        // A cached recorder returns true at once; a failed lookup leaves mRecorder null, so the
        // next press tries again.
        if (mRecorder != null) return true;
        try {
            Object recorder = null;
            // Walks up from the activity's class, so the field is found even when a superclass
            // declares it.
            for (Class<?> host = mActivity.getClass(); host != null && recorder == null; host = host.getSuperclass()) {
                try {
                    Field field = host.getDeclaredField("voiceRecorder");
                    field.setAccessible(true);
                    recorder = field.get(mActivity);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (recorder == null) return false;

            Class<?> type = recorder.getClass();
            mInit = type.getMethod("init");
            mStart = type.getMethod("StartCapture");
            mStop = type.getMethod("StopCapture");
            // Looked up with getDeclaredMethod and made accessible so a non-public method is
            // found; the other members use getMethod and getField, which only find public members.
            mInitPushStream = type.getDeclaredMethod("nativeInitPushStream", int.class, int.class);
            mInitPushStream.setAccessible(true);
            mAudioRecord = type.getField("audioRecord");
            mRecording = type.getField("recording");
            mSampleRate = type.getField("sampleRate");
            mChannels = type.getField("channelCount");
            mRecorder = recorder;
            return true;
        } catch (Throwable error) {
            Log.e(TAG, "VoiceRecorder not reachable", error);
            mRecorder = null;
            return false;
        }
    }

    /**
     * Any error in the check counts as granted, so the press goes on and a later recorder failure
     * reports the problem instead.
     */
    private boolean hasPermission() {
        try {
            return mActivity.checkSelfPermission(PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } catch (Throwable error) {
            return true;
        }
    }

    /**
     * Example: after two dialogs were denied and the system reports no rationale, a third press at
     * least 4 s later shows only the settings toast. The counter rises before each dialog, so it
     * counts requests rather than denials.
     */
    private void askPermission() {
        long now = SystemClock.uptimeMillis();
        // One attempt per gap
        if (now - mLastPermissionRequest < PERMISSION_REQUEST_GAP_MS) return;
        mLastPermissionRequest = now;
        // After repeated denials without a rationale the dialog no longer opens:
        // an explanatory toast instead
        boolean rationale = false;
        try {
            rationale = mActivity.shouldShowRequestPermissionRationale(PERMISSION);
        } catch (Throwable ignored) {
        }
        if (mPermissionRequests >= 2 && !rationale) {
            toast("Izin mikrofon ditolak. Aktifkan di Pengaturan > Aplikasi > Side City > Izin > Mikrofon.");
            return;
        }
        mPermissionRequests++;
        toast("Voice chat butuh izin mikrofon.");
        try {
            mActivity.requestPermissions(new String[]{PERMISSION}, REQUEST_RECORD_AUDIO);
        } catch (Throwable error) {
            Log.w(TAG, "permission request failed", error);
        }
    }

    // Lifecycle
    private VoicePtt(Activity activity) {
        mActivity = activity;
    }

    /**
     * Synchronized on the class, so concurrent installs create one instance. Installing the same
     * activity again is a no-op, and a new activity shuts the old instance down first; hooks are
     * added later on the main thread.
     */
    public static synchronized void install(Activity activity) {
        if (activity == null) return;
        if (sInstance != null && sInstance.mActivity == activity) return;
        if (sInstance != null) sInstance.shutdown("replaced");
        RadioSounds.init(activity);
        sInstance = new VoicePtt(activity);
        sInstance.mMain.post(sInstance::installHooks);
    }

    /**
     * Returns the live instance, or installs one for the activity held in a static field reached
     * by reflection; returns null when that fails.
     */
    private static VoicePtt get() {
        VoicePtt self = sInstance;
        if (self != null) return self;
        // Not installed yet: adopt the game's activity
        try {
            Class<?> samp = Class.forName("com.wellalin.online.core.Samp");
            Object activity = samp.getField("activity").get(null);
            if (activity instanceof Activity) {
                install((Activity) activity);
                return sInstance;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Runs once on the main thread after install. Pause and stop of this activity end capture,
     * destroy shuts the instance down, and losing window focus also stops capture; callbacks for
     * other activities are ignored.
     */
    private void installHooks() {
        try {
            mLifecycle = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity != mActivity) return;
                    mResumed = false;
                    stopAll("pause");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == mActivity) mResumed = true;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activity == mActivity) stopAll("stop");
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == mActivity) shutdown("destroy");
                }
            };
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
        } catch (Throwable error) {
            Log.w(TAG, "lifecycle hook not installed", error);
        }
        try {
            mFocus = hasFocus -> {
                if (!hasFocus) stopAll("focus lost");
            };
            mActivity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(mFocus);
        } catch (Throwable error) {
            Log.w(TAG, "focus hook not installed", error);
        }
        // The radio button is bound once, 1.5 s later; if the view is not found then, it is not
        // looked up again.
        mMain.postDelayed(this::bindNativeRadio, 1500L);
        Log.i(TAG, "installed");
    }

    /**
     * Stops capture, removes both hooks and all main-thread timers, then shuts the executor down.
     * A stop queued by stopAll still runs, because executor shutdown lets already submitted work
     * finish; later onVoice calls only log.
     */
    private void shutdown(String reason) {
        try {
            stopAll(reason);
            if (mLifecycle != null) {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
            }
            if (mFocus != null) {
                mActivity.getWindow().getDecorView().getViewTreeObserver()
                        .removeOnWindowFocusChangeListener(mFocus);
            }
        } catch (Throwable ignored) {
        }
        mMain.removeCallbacks(mHoldLimit);
        mMain.removeCallbacks(mWatchdog);
        mMain.removeCallbacks(mRxDiag);
        mSessionUp = false;
        mVoice.shutdown();
        // sInstance is cleared only while it points here, so a newer instance installed meanwhile
        // stays.
        synchronized (VoicePtt.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    // Native radio button: visible only while the radio is connected and
    // the Flutter HUD shows no buttons of its own
    private void bindNativeRadio() {
        // Views and drawables are found by resource name, so a missing id leaves the button
        // unbound; the icon is only added while none exists yet.
        try {
            Resources resources = mActivity.getResources();
            String pkg = mActivity.getPackageName();
            int id = resources.getIdentifier("hud_radio_mic", "id", pkg);
            View radio = id != 0 ? mActivity.findViewById(id) : null;
            if (radio == null) return;
            mNativeRadio = radio;
            int bg = resources.getIdentifier("hud_btn_bg", "drawable", pkg);
            if (bg != 0) radio.setBackgroundResource(bg);
            if (radio instanceof ViewGroup && mNativeRadioIcon == null) {
                ImageView icon = new ImageView(mActivity);
                int face = resources.getIdentifier("abc_ic_voice_search_api_material", "drawable", pkg);
                if (face != 0) icon.setImageResource(face);
                icon.setColorFilter(Color.WHITE);
                float dp = resources.getDisplayMetrics().density;
                int size = Math.round(22 * dp);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
                ((ViewGroup) radio).addView(icon, lp);
                mNativeRadioIcon = icon;
            }
            // A saved position (radio_mic_x) wins and leaves the layout untouched
            SharedPreferences prefs = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
            if (!prefs.contains("radio_mic_x") && radio.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) radio.getLayoutParams();
                float dp = resources.getDisplayMetrics().density;
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                lp.setMarginEnd(Math.round(120 * dp));
                radio.setLayoutParams(lp);
            }
            // The listener consumes every touch and toggles only on ACTION_UP, so one tap gives
            // one toggle.
            radio.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) toggleRadioMic();
                return true;
            });
            updateNativeRadio();
        } catch (Throwable error) {
            Log.w(TAG, "native radio button not bound", error);
        }
    }

    /**
     * Shown only while the radio is connected and the Flutter HUD has not taken over; the icon is
     * green while the radio mic is on and white otherwise.
     */
    private void updateNativeRadio() {
        if (mNativeRadio == null) return;
        boolean show = !mFlutterButtons && mRadioConnected;
        int visible = show ? View.VISIBLE : View.GONE;
        if (mNativeRadio.getVisibility() != visible) mNativeRadio.setVisibility(visible);
        if (mNativeRadioIcon != null) {
            mNativeRadioIcon.setColorFilter(mRadioMicOn ? Color.parseColor("#32D74B") : Color.WHITE);
        }
    }

    /**
     * Runs on the main thread. "active" is true only when capture runs in the held mode and frames
     * are not stalled, and "pending" only while something is held. The position is -1 when
     * unsaved, with size 100 and opacity 92 as defaults.
     */
    private void pushState() {
        updateNativeRadio();
        Map<String, Object> state = new HashMap<>();
        int active = mRecordingMode;
        state.put("held", modeName(mHeldMode));
        state.put("active", active != MODE_NONE && mHeldMode == active && !mWaiting);
        state.put("mode", modeName(active));
        state.put("pending", mPending && mHeldMode != MODE_NONE);
        state.put("radio", mRadioConnected);
        state.put("radioMic", mRadioMicOn);
        state.put("error", mLastError);
        // Button layout and look from the saved layout store
        try {
            SharedPreferences store = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
            state.put("radioX", store.contains("radio_mic" + "_x")
                    ? store.getInt("radio_mic" + "_x", -1) : -1);
            state.put("radioY", store.contains("radio_mic" + "_y")
                    ? store.getInt("radio_mic" + "_y", -1) : -1);
            state.put("size", store.getInt("size_percent", 100));
            state.put("opacity", store.getInt("opacity_percent", 92));
        } catch (Throwable ignored) {
        }
        invokeFlutter("voiceState", state);
    }

    /**
     * The channel is built once by reflection from the activity's flutterEngine field. While no
     * engine is found, calls are dropped silently and the lookup is tried again on the next call.
     */
    private void invokeFlutter(String method, Object payload) {
        try {
            if (mChannel == null) {
                Object engine = null;
                for (Class<?> host = mActivity.getClass(); host != null && engine == null; host = host.getSuperclass()) {
                    try {
                        Field field = host.getDeclaredField("flutterEngine");
                        field.setAccessible(true);
                        engine = field.get(mActivity);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
                if (engine == null) return;
                Object dart = engine.getClass().getMethod("getDartExecutor").invoke(engine);
                Object messenger = dart.getClass().getMethod("getBinaryMessenger").invoke(dart);
                Class<?> channel = Class.forName("io.flutter.plugin.common.MethodChannel");
                Class<?> binary = Class.forName("io.flutter.plugin.common.BinaryMessenger");
                mChannel = channel.getConstructor(binary, String.class).newInstance(messenger, "style.com/game");
                mInvoke = channel.getMethod("invokeMethod", String.class, Object.class);
            }
            mInvoke.invoke(mChannel, method, payload);
        } catch (Throwable error) {
            Log.w(TAG, "[UI] " + method + " failed", error);
        }
    }

    /**
     * Returns the native readiness bits, or -1 when the native call fails.
     */
    private static int nativeInfo() {
        try {
            return nativeVoiceInfo();
        } catch (Throwable error) {
            return -1;
        }
    }

    private static void sendGate(int gate) {
        try {
            nativeVoiceSendGate(gate);
        } catch (Throwable ignored) {
        }
    }

    private static int sendGateState() {
        try {
            return nativeVoiceSendGateState();
        } catch (Throwable error) {
            return -1;
        }
    }

    /**
     * True only when the native call reports noise removal turned off; failures give false.
     */
    private static boolean denoiseOff() {
        try {
            return nativeVoiceDenoiseOff();
        } catch (Throwable error) {
            return false;
        }
    }

    private static native int nativeVoiceSendGateState();

    private static native void nativeVoiceSendGate(int gate);

    private static native int nativeVoiceInfo();

    private static native String nativeVoiceRxDiag();

    /**
     * Runs on the voice thread and logs the received-voice diagnostics, the native info bits, the
     * output route and whether the own mic is on.
     */
    private void logRx() {
        String diag;
        try {
            diag = nativeVoiceRxDiag();
        } catch (Throwable error) {
            diag = "n/a (" + error.getClass().getSimpleName() + ")";
        }
        int info = nativeInfo();
        Log.i(TAG, "[VOICE] rx 60s: " + diag
                + " | info=0x" + Integer.toHexString(info)
                + " | out " + outputRoute()
                + (mRecordingMode != MODE_NONE ? " | own mic on" : ""));
    }

    // Where played voice goes, and at what volume
    private String outputRoute() {
        // A2DP wins and ends the scan, wired outputs overwrite the route found so far, and a USB
        // headset is taken only while the route is still speaker. Example: USB then wired gives
        // "wired", and wired then USB stays "wired".
        try {
            AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            String route = "speaker";
            for (AudioDeviceInfo output
                    : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                switch (output.getType()) {
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                        route = "bt_a2dp";
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        route = "wired";
                        break;
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                        if ("speaker".equals(route)) route = "usb";
                        break;
                    default:
                        break;
                }
                if ("bt_a2dp".equals(route)) break;
            }
            if (audio.isBluetoothScoOn()) route += "+sco";
            int music = AudioManager.STREAM_MUSIC;
            return route + " music " + audio.getStreamVolume(music)
                    + "/" + audio.getStreamMaxVolume(music)
                    + " mode " + audio.getMode()
                    + (audio.isMicrophoneMute() ? " micmute" : "");
        } catch (Throwable error) {
            return "?";
        }
    }

    // Voice thread
    private void judgePress(String reason, String route, boolean silenced, int source) {
        // Unpacks the counters: frames from the upper 32 bits, packets from bits 16 to 31, peak
        // from the low 16 bits.
        long level = voiceLevel(false);
        long frames = level >>> 32;
        int packets = (int) ((level >>> 16) & 0xFFFFL);
        int peak = (int) (level & 0xFFFFL);
        long held = SystemClock.uptimeMillis() - mCaptureSince;
        // Share of the press that fed audio to the encoder, in percent
        long feed = held > 0 ? frames * 2000 / held : 0;
        String quality = voiceDiag();
        Log.i(TAG, "capture off (" + reason + ") " + held + " ms:"
                + " frames=" + frames + " (" + feed + "%)"
                + " packets=" + packets
                + " peak=" + peak
                + " mic=" + route + (silenced ? " SILENCED by Android" : "")
                + (mPreferBuiltin ? " (phone mic chosen)" : "")
                + " | " + quality);
        // A silenced press always schedules the one-time source switch; the blocked notice is
        // shown here only when judgeSilence did not already end the press for that reason.
        if (silenced) {
            scheduleSourceSwitch(source, "silenced by Android");
            if (!"silenced by Android".equals(reason)) {
                mLastSilentToast = SystemClock.uptimeMillis();
                blockedNotice();
            }
        }
        // Presses under 1200 ms, failed counter reads and an encoder without the live bit stop
        // here, after the log line.
        if (level < 0 || held < JUDGE_MS) return;
        int info = nativeInfo();
        if ((info & 8) == 0) return;

        // Example: 70 frames in 2000 ms is 70%, so with peak 300 and no silencing, noise removal
        // is switched off for later captures.
        if (held >= 2000 && feed < 85 && !silenced && peak > SILENT_PEAK && denoiseOff()) {
            Log.w(TAG, "only " + feed + "% of the audio reached the encoder:"
                    + " noise removal off from now on");
        }

        if (frames == 0) {
            Log.w(TAG, "no microphone audio reached the voice encoder in " + held + " ms");
            return;
        }

        boolean builtin = route.startsWith("builtin");
        // A built-in, unknown or already preferred route with a peak above 8 passes. Otherwise,
        // when not silenced, a silent headset first moves to the phone mic, and failing that the
        // source switch is scheduled. The closing toast shares mLastSilentToast with the silence
        // verdict, so it shows at most once a minute.
        if (silenced || builtin || "?".equals(route) || mPreferBuiltin || peak <= SILENT_PEAK) {
            if (!silenced && peak > SILENT_PEAK) return;
            if (!silenced) {
                // A silent headset mic: switch to the phone's microphone
                if (!builtin && !mPreferBuiltin && builtinMic() != null) {
                    mPreferBuiltin = true;
                    Log.w(TAG, "silent microphone " + route + ": the phone's microphone from now on");
                    toast("Mikrofon headset tidak menangkap suara, sekarang memakai"
                            + " mikrofon HP. Coba bicara lagi.");
                    return;
                }
                scheduleSourceSwitch(source, "only silence, peak " + peak);
            }
            long now = SystemClock.uptimeMillis();
            if (now - mLastSilentToast < 60_000) return;
            mLastSilentToast = now;
            toast("Mikrofon tidak menangkap suara (orang lain tidak mendengarmu)."
                    + " Tutup aplikasi lain yang memakai mikrofon (Discord, WhatsApp,"
                    + " perekam layar) dan pastikan akses mikrofon HP aktif.");
            return;
        }

        // A quiet headset mic without reported speech on repeated presses:
        // the phone's own microphone from now on
        if (peak < QUIET_PEAK && speechPercent(quality) <= 0) {
            if (held < QUIET_JUDGE_MS) return;
            if (++mQuietHeadsetPresses < QUIET_PRESSES
                    || builtinMic() == null) return;
            mPreferBuiltin = true;
            Log.w(TAG, "quiet microphone " + route + " (peak " + peak + ", "
                    + mQuietHeadsetPresses + " presses without speech): the phone's microphone"
                    + " from now on");
            toast("Mikrofon headset terlalu pelan / tidak menangkap suara, sekarang memakai"
                    + " mikrofon HP. Coba bicara lagi.");
            return;
        }
        // A loud or speaking headset press breaks the run of quiet presses.
        mQuietHeadsetPresses = 0;
    }

    /**
     * Gives the AudioRecord's source, or -1 when there is none or the call fails; -1 blocks
     * scheduleSourceSwitch.
     */
    private static int source(AudioRecord record) {
        try {
            return record == null ? -1 : record.getAudioSource();
        } catch (Throwable error) {
            return -1;
        }
    }

    // Send gate state as text for the log lines
    private static String gateText(int state) {
        // Example: GATE_OPEN | 3 gives "gate open withheld 3", and -1 from a failed native read
        // gives "gate n/a".
        if (state < 0) return "gate n/a";
        return "gate " + ((state & GATE_OPEN) != 0 ? "open" : "closed")
                + " withheld " + (state & ~GATE_OPEN);
    }

    /**
     * Reads the recorder's audioRecord field; null when the value is not an AudioRecord or the
     * field handle is not bound.
     */
    private AudioRecord audioRecord() {
        try {
            Object value = mAudioRecord.get(mRecorder);
            return value instanceof AudioRecord ? (AudioRecord) value : null;
        } catch (Throwable error) {
            return null;
        }
    }

    // Once only: the next press reopens the mic with another audio source
    private void scheduleSourceSwitch(int source, String reason) {
        // A pending or completed switch, or an unknown source, keeps the current plan. The target
        // is 1, or 7 when the current source is already 1.
        if (mSourceSwitched || mSourceSwitchPending || source < 0) return;
        mSwitchTo = source != 1 ? 1 : 7;
        mSourceSwitchPending = true;
        Log.i(TAG, "[VOICE] next press: microphone reopened with audio source "
                + mSwitchTo + " instead of " + source + " (" + reason + ")");
    }

    // Whatever the new source rejects keeps the old recorder
    private void switchSource(int sampleRate) {
        // Both flags are set first, so a failed attempt is never retried. The replacement is
        // 16-bit mono at the recorder's rate, with four times the minimum buffer, or 3840 × 4
        // bytes when the minimum is not positive.
        mSourceSwitchPending = false;
        mSourceSwitched = true;
        AudioRecord previous = audioRecord();
        int old = source(previous);
        AudioRecord replaced = null;
        try {
            int min = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            replaced = new AudioRecord.Builder()
                    .setAudioSource(mSwitchTo)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .build())
                    .setBufferSizeInBytes((min > 0 ? min : 3840) * 4)
                    .build();
            if (replaced.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.w(TAG, "[VOICE] microphone source " + mSwitchTo
                        + " not available (state " + replaced.getState()
                        + "): source " + old + " kept");
                replaced.release();
                return;
            }
            // The field points at the new record before the old one is released.
            mAudioRecord.set(mRecorder, replaced);
            if (previous != null && previous != replaced) previous.release();
            Log.i(TAG, "[VOICE] microphone reopened: audio source " + old + " -> " + mSwitchTo);
        } catch (Throwable error) {
            Log.w(TAG, "[VOICE] microphone source switch failed (source " + old + " kept): " + error);
            // On error, the replacement is released only if it did not end up in the recorder's
            // field.
            if (replaced != null && audioRecord() != replaced) {
                try {
                    replaced.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // Reads the "speech N%" figure from the voice diagnostics, -1 if absent
    private static int speechPercent(String diag) {
        // Reads up to four digits after the first "speech " and needs a '%' right after them.
        // Example: "vad speech 37% snr" gives 37, while "speech 37 ms" or "speech %" give -1.
        if (diag == null) return -1;
        int mark = diag.indexOf("speech ");
        if (mark < 0) return -1;
        int i = mark + 7;
        int value = 0;
        int digits = 0;
        while (i < diag.length() && Character.isDigit(diag.charAt(i)) && digits < 4) {
            value = value * 10 + (diag.charAt(i) - '0');
            digits++;
            i++;
        }
        return digits > 0 && i < diag.length() && diag.charAt(i) == '%' ? value : -1;
    }

    /**
     * Adds the device-side sample rate and the client source from the active configuration to the
     * capture log; empty before API 29 or when no configuration is active.
     */
    private static String deviceRate(AudioRecord record) {
        if (record == null || Build.VERSION.SDK_INT < 29) return "";
        try {
            AudioRecordingConfiguration config = record.getActiveRecordingConfiguration();
            if (config == null) return "";
            return " device=" + config.getFormat().getSampleRate()
                    + "Hz src=" + config.getClientAudioSource();
        } catch (Throwable error) {
            return "";
        }
    }

    /**
     * Native voice diagnostics text, empty on null or failure; judgePress logs it and reads the
     * speech figure from it.
     */
    private static String voiceDiag() {
        try {
            String value = nativeVoiceDiag();
            return value != null ? value : "";
        } catch (Throwable error) {
            return "";
        }
    }

    private static native String nativeVoiceDiag();

    /**
     * After shutdown the executor rejects new work, which is then dropped with a log line.
     */
    private void onVoice(Runnable work) {
        try {
            mVoice.execute(work);
        } catch (Throwable error) {
            Log.w(TAG, "voice thread gone: " + error);
        }
    }

    /**
     * Zero means never shown, so the first notice always appears; later ones need 30 s since the
     * last one shown.
     */
    private void blockedNotice() {
        long now = SystemClock.uptimeMillis();
        if (mLastBlockedToast != 0 && now - mLastBlockedToast < BLOCKED_TOAST_GAP_MS) {
            Log.i(TAG, "[VOICE] blocked microphone notice not repeated (shown "
                    + (now - mLastBlockedToast) / 1000 + " s ago)");
            return;
        }
        mLastBlockedToast = now;
        Log.i(TAG, "[VOICE] blocked microphone notice shown");
        toast("Mikrofon diblokir Android / aplikasi lain (telepon, asisten suara,"
                + " perekam layar). Tutup aplikasi itu lalu coba lagi.");
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it, so main-thread
     * callers see state changes before returning.
     */
    private void runMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mMain.post(task);
    }

    private static String modeName(int mode) {
        switch (mode) {
            case MODE_LOCAL: return "local";
            case MODE_RADIO: return "radio";
            default: return "";
        }
    }

}
