/*
 * Runs a floating editor panel over the game activity in one of two modes. In local mode,
 * ShowEditObject and HideEditObject open and close the panel. Held −/+ buttons become repeated
 * AttachClick steps, and a per-id step tally lets RESET and BATAL undo them. A poll through
 * nativeEditValues keeps the kind and the shown values current. In server mode, a JSON payload
 * opens the panel with six values kept in Java, steps change those values within limits, and
 * throttled "/msedit set" commands send them on. All state lives in one singleton changed only on
 * the main looper, and mSession, mSessionActive and mClosing decide which clicks and delayed
 * callbacks still act.
 */
package com.wellalin.online.gui.editobject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditObject {

    private static final String TAG = "VSEditObject";

    /**
     * Packed ARGB colour ints for the panel background, borders, accent, text, muted text, warning
     * and button states, written as signed decimals.
     */
    private static final int PANEL = -351465452;

    private static final int LINE = -14275789;

    private static final int ACCENT = -868018;

    private static final int TEXT = -1578516;

    private static final int MUTE = -7695716;

    private static final int RED = -1750963;

    private static final int BTN = -15065306;

    private static final int BTN_ON = -14012101;

    /**
     * Maps the X, Y and Z position rows to native step ids for an attachment: row X sends id 1,
     * row Y id 2 and row Z id 0.
     */
    private static final int[] POS_ID_ATTACH
            = {1, 2, 0};

    /**
     * Position row to id map for an object: row X sends id 0, row Y id 2 and row Z id 1.
     */
    private static final int[] POS_ID_OBJECT
            = {0, 2, 1};

    /**
     * Rotation rows use ids 4, 5 and 6 for both kinds, which is why ids of 4 and above are treated
     * as rotation everywhere.
     */
    private static final int[] ROT_ID
            = {4, 5, 6};

    /**
     * Size of one local attachment step, used to show the tally as an offset and to turn the speed
     * setting into steps per tick.
     */
    private static final float STEP_ATTACH = 0.006f;

    private static final float STEP_OBJECT = 0.03f;

    /**
     * One rotation step is shown as one degree.
     */
    private static final float STEP_ROT = 1.0f;

    /**
     * Speed multipliers, index-aligned with SPEED_NAMES; the chosen index is stored in preferences
     * as "speed".
     */
    private static final float[] SPEEDS = {0.25f, 1.0f, 3.0f, 8.0f};

    private static final String[] SPEED_NAMES = {"HALUS", "NORMAL", "CEPAT", "TURBO"};

    /**
     * The first step is sent on touch down, and repeats begin only after this delay.
     */
    private static final long HOLD_DELAY_MS = 300L;

    private static final long REPEAT_MS = 60L;

    /**
     * After 25 repeat ticks (about 1.5 s past the hold delay at 60 ms a tick), the per-tick rate
     * doubles.
     */
    private static final int BOOST_AFTER_TICKS = 25;

    // Batas langkah yang dikirim per tick saat tombol ditahan.
    private static final int MAX_STEPS_PER_TICK = 15;

    private static final long POLL_MS = 100;

    // Jeda minimum antar kiriman nilai ke server.
    private static final long SERVER_SEND_MS = 200L;

    // Jeda setelah klik lokal terakhir sebelum SIMPAN memanggil Save.
    private static final long DRAIN_MS = 250L;

    // Batas tunggu HideEditObject setelah menutup sebelum editor dilepas
    // dengan Save.
    private static final long CLOSE_TIMEOUT_MS = 3000L;

    private static final String HINT
            = "Tahan tombol \u2212 / + untuk bergeser terus";

    private static final String HINT_MISSING
            = "Objek tidak ditemukan. Tekan BATAL untuk keluar.";

    // Akumulator langkah per-id (0-2 posisi, 3 skala, 4-6 rotasi),
    // dipakai untuk membatalkan langkah saat RESET dan BATAL.
    private static final int ID_COUNT = 7;

    // Id skala seragam (baris ALL).
    private static final int ID_SCALE_ALL = 3;

    /**
     * Kind codes as read from element 0 of nativeEditValues; KIND_MISSING marks that the edited
     * item is gone.
     */
    private static final int KIND_UNKNOWN = 0;

    private static final int KIND_ATTACH = 1;

    private static final int KIND_OBJECT = 2;

    private static final int KIND_MISSING = -1;

    /**
     * Tab indices also index tabViews and pick the value base (0 or 3) in refreshValues.
     */
    private static final int TAB_POS = 0;

    private static final int TAB_ROT = 1;

    private static final int TAB_SCALE = 2;

    /**
     * Label colours for the X, Y and Z rows; the ALL row uses ACCENT instead.
     */
    private static final int[] AXIS_COLOR = {-38037, -10497139, -10835457};

    /**
     * Single instance created by install; onServerPayload drops payloads while it is still null.
     */
    private static EditObject sInstance;

    /**
     * Class of the first activity seen, used to recognise later instances of the same game
     * activity after re-creation.
     */
    private final Class<?> mGameActivityClass;

    /**
     * Holds the speed index and panel side across launches.
     */
    private final SharedPreferences mPrefs;

    /**
     * Every state change and every delayed runnable runs on this main-looper handler, so the
     * fields need no locking as long as that holds.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    /**
     * Replaced when a new instance of the game activity resumes; views built for the old one are
     * dropped first.
     */
    private Activity mActivity;

    // False selama activity game sedang di-pause.
    private boolean mResumed = true;

    private int tab = TAB_POS;

    /**
     * Set by the poll in local mode and forced to KIND_OBJECT when a server session opens.
     */
    private int kind = KIND_UNKNOWN;

    /**
     * Signed count of local steps sent per id in the current session, cleared on show. sendInverse
     * replays the negation, and sendSteps' own update brings each entry back to zero.
     */
    private final int[] net = new int[ID_COUNT];

    private final TextView[] tabViews = new TextView[3];

    private final TextView[] speedViews = new TextView[4];

    /**
     * Rows 0-2 are the X, Y and Z sliders and row 3 is the ALL scale slider; refreshTabs shows
     * either the first three or only the fourth.
     */
    private final LinearLayout[] rows = new LinearLayout[4];

    private final TextView[] rowValue = new TextView[4];

    private TextView title;

    private TextView hint;

    private TextView collapseBtn;

    private ScrollView bodyScroll;

    private boolean collapsed;

    private boolean onLeft;

    /**
     * True while the poll reports KIND_MISSING; it blocks local steps but still lets BATAL close.
     */
    private boolean missing;

    private int speed;

    /**
     * True while the panel is on screen; both the poll loop and canStep depend on it.
     */
    private boolean mShown;

    /**
     * Nine absolute values copied from nativeEditValues, only for attachments: 0-2 position, 3-5
     * rotation, 6-8 per-axis scale.
     */
    private float[] abs;

    /**
     * Set once nativeEditValues fails to link, after which readValues stops calling it for the
     * life of the instance.
     */
    private boolean mNoValues;

    /**
     * Stays false until InitEditObject succeeds; local steps are refused until then.
     */
    private boolean mNativeReady;

    /**
     * Server-mode values: 0-2 position, 3-5 rotation in degrees.
     */
    private final float[] sv = new float[6];

    /**
     * Snapshot of sv taken when a server session opens, restored by RESET.
     */
    private final float[] sv0 = new float[6];

    /**
     * Replaced on each server open from "lim", each at least 0.5 and 3 by default.
     */
    private final float[] svLim = {3f, 6f, 3f}; // batas +- posisi x, y, z

    private String svTitle = "EDIT MODIFIKASI";

    /**
     * Uptime of the last local step, used to delay the native Save until steps have had time to
     * settle.
     */
    private long mLastClickMs;

    /**
     * Incremented on every local or server open, so a delayed Save from an earlier session sees a
     * different value and does nothing.
     */
    private int mSession;

    private boolean mSessionActive;

    /**
     * Set between a local SIMPAN or BATAL and the matching HideEditObject; it blocks further steps
     * and clicks.
     */
    private boolean mClosing;

    /**
     * Counts only time spent while the activity is resumed, so a paused game does not run out the
     * close timeout.
     */
    private long mCloseWaitedMs;

    private boolean mServer;

    /**
     * True while local server-mode changes are waiting to be sent; while set, incoming value
     * updates are ignored so they cannot overwrite them.
     */
    private boolean mServerDirty;

    private long mLastServerSendMs;

    /**
     * The touched row index (0-3), not a step id; idFor converts it on each tick because the tab
     * or kind may change.
     */
    private int holdRow;

    private int holdSign;

    private int holdCount;

    /**
     * Fractional steps carried between ticks, so slow speeds still move at an even average rate.
     */
    private float holdAcc;

    /**
     * The button that started the current hold, or null; only this view's release ends the hold.
     */
    private View holdOwner;

    private EditObject(final Activity activity) {
        mActivity = activity;
        mGameActivityClass = activity.getClass();
        mPrefs = activity.getSharedPreferences("vs_attach_edit", Context.MODE_PRIVATE);
        // Clamped to 0..3 so a bad stored value cannot index past SPEEDS.
        speed = Math.max(0, Math.min(3, mPrefs.getInt("speed", 1)));
        onLeft = mPrefs.getBoolean("left", false);
    }

    /**
     * Safe to call repeatedly: the first call creates the singleton and hooks lifecycle callbacks,
     * and later calls only retry binding the native editor. A different activity passed later does
     * not replace mActivity; the resume callback handles that.
     */
    public static void install(final Activity activity) {
        if (activity == null) return;

        // All setup must run on the main thread, so calls from other threads re-post themselves
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> install(activity));
            return;
        }
        try {
            if (sInstance == null) {
                sInstance = new EditObject(activity);
                sInstance.registerLifecycle(activity);
            }
            sInstance.initNative();
        }
        catch (final Throwable t) {
            Log.w(TAG, "[EDITOBJ] install failed", t);
        }
    }

    /**
     * Binds once; on any failure mNativeReady stays false, canStep refuses local steps, and the
     * next install call tries again.
     */
    private void initNative() {
        if (mNativeReady) return;
        try {
            InitEditObject();
            mNativeReady = true;
            Log.i(TAG, "[EDITOBJ] native editor bound");
        }
        catch (final UnsatisfiedLinkError e) {
            Log.w(TAG, "[EDITOBJ] InitEditObject unavailable: " + e);
        }
        catch (final Throwable t) {
            Log.w(TAG, "[EDITOBJ] InitEditObject failed", t);
        }
    }

    /**
     * Callable from any thread because it only posts onShow to the main handler.
     */
    public void ShowEditObject() {
        try {
            mMain.post(this::onShow);
        }
        catch (final Throwable ignored) {}
    }

    public void HideEditObject() {
        try {
            mMain.post(this::onHide);
        }
        catch (final Throwable ignored) {}
    }

    /**
     * Starts a fresh local session: all per-session state is reset before the panel is shown, so
     * nothing from a previous session leaks into it.
     */
    private void onShow() {
        try {
            // A local show replaces a live server session, which is cancelled.
            if (mServer && mSessionActive) serverCommand("/msedit cancel");
            mServer = false;
            mServerDirty = false;
            mMain.removeCallbacks(serverSend);
            // The new session number makes any Save still queued from an earlier SIMPAN skip
            // itself.
            mSession++;
            mSessionActive = true;
            mClosing = false;
            // A new show ends any pending close, so the watchdog must not later fire Save for this
            // session.
            mMain.removeCallbacks(mCloseWatchdog);
            stopHold();
            kind = KIND_UNKNOWN;
            tab = TAB_POS;
            collapsed = false;
            missing = false;
            abs = null;
            // Clearing the tally means RESET and BATAL undo only steps made in this session.
            for (int i = 0; i < ID_COUNT; i++) net[i] = 0;
            Log.i(TAG, "[EDITOBJ] show (session " + mSession + ")");
            showPanel();
        }
        catch (final Throwable t) {
            Log.e(TAG, "[EDITOBJ] show failed", t);
        }
    }

    /**
     * Ends a local session. mClosing is cleared, so a queued Save from SIMPAN sees it false and is
     * skipped, and the watchdog is cancelled.
     */
    private void onHide() {
        try {
            // The game's hide never closes a server-driven session.
            if (mServer) return;
            Log.i(TAG, "[EDITOBJ] hide (session " + mSession + ")");
            mSessionActive = false;
            mClosing = false;
            mMain.removeCallbacks(mCloseWatchdog);
            hidePanel();
        }
        catch (final Throwable t) {
            Log.e(TAG, "[EDITOBJ] hide failed", t);
        }
    }

    /**
     * Server mode needs only a live, visible, non-closing session. Local mode also needs the
     * native editor bound and the edited item present.
     */
    private boolean canStep() {
        if (mServer) {
            return !mSessionActive || mClosing || !mShown ? false : true;
        }
        return !mNativeReady || !mSessionActive || mClosing
                || !mShown || missing ? false : true;
    }

    /**
     * For every id with a nonzero tally, sends the opposite direction the same number of times.
     * For example, net[4] = -3 sends three up steps, and sendSteps adds +3, leaving 0. Returns the
     * total step count, which is used only for logging.
     */
    private int sendInverse() {
        int steps = 0;
        for (int id = 0; id < ID_COUNT; id++) {
            final int n = net[id];
            if (n != 0) {
                sendSteps(id, n < 0, Math.abs(n));
                steps += Math.abs(n);
            }
        }
        return steps;
    }

    /**
     * Checks every 500 ms while closing. Waiting time grows only while resumed, so it fires after
     * six resumed checks (3000 ms). It then calls the native Save to release the editor and ends
     * the session, whichever of SIMPAN or BATAL started the close.
     */
    private final Runnable mCloseWatchdog = new Runnable() {
        @Override
        public void run() {

            // onHide or a new show clears mClosing, which stops this loop without removing it.
            if (!mClosing) return;
            if (mResumed) mCloseWaitedMs += 500;
            if (mCloseWaitedMs < CLOSE_TIMEOUT_MS) {
                mMain.postDelayed(this, 500);
                return;
            }
            Log.w(TAG, "[EDITOBJ] no HideEditObject after close: "
                    + "releasing the editor with Save");
            callNative(EditObject.this::Save);
            mSessionActive = false;
            mClosing = false;
        }
    };

    /**
     * RESET keeps the panel open. In server mode it restores the opening values and sends them at
     * once; in local mode it undoes the tallied steps.
     */
    private void onResetClicked() {
        if (!canStep()) return;
        stopHold();
        if (mServer) {
            // Restore the values from when the server edit opened and send at once.
            System.arraycopy(sv0, 0, sv, 0, 6);
            refreshValues();
            scheduleServerSend(true);
            Log.i(TAG, "[EDITOBJ] RESET (server)");
            return;
        }
        final int steps = sendInverse();
        Log.i(TAG, "[EDITOBJ] RESET (" + steps + " steps)");
    }

    /**
     * Allowed even when stepping is blocked, for example when the item is missing, so the user can
     * always leave. The undo is sent only when steps are allowed, and the panel is hidden before
     * Exit is called.
     */
    private void onCancelClicked() {
        if (!mSessionActive || mClosing) return;
        stopHold();
        if (mServer) {
            mMain.removeCallbacks(serverSend);
            mServerDirty = false;
            serverCommand("/msedit cancel");
            endServerSession();
            Log.i(TAG, "[EDITOBJ] BATAL (server)");
            return;
        }
        // When steps are not allowed, nothing is undone and 0 is logged.
        final int steps = canStep() ? sendInverse() : 0;
        beginClose();
        Log.i(TAG, "[EDITOBJ] BATAL (" + steps + " steps undone)");
        callNative(EditObject.this::Exit);
    }

    /**
     * Local SIMPAN hides the panel, then calls Save after DRAIN_MS have passed since the last
     * step. For example, a step 100 ms ago gives a 150 ms delay, and one 400 ms ago gives a
     * negative drain that is clamped to 0.
     */
    private void onSaveClicked() {
        if (!mSessionActive || mClosing) return;
        if (mServer) {
            stopHold();
            mMain.removeCallbacks(serverSend);
            // Flushes any unsent values before the save command, so the last steps are included
            // even if the throttled send had not yet run.
            sendServerValues();
            serverCommand("/msedit save");
            endServerSession();
            Log.i(TAG, "[EDITOBJ] SIMPAN (server)");
            return;
        }
        beginClose();
        // Captured so the delayed Save can tell whether a new session started in the meantime.
        final int session = mSession;
        // Beri jeda DRAIN_MS sejak klik lokal terakhir sebelum memanggil Save.
        final long drain = DRAIN_MS
                - (SystemClock.uptimeMillis() - mLastClickMs);
        final long delay = Math.max(0, drain);
        Log.i(TAG, "[EDITOBJ] SIMPAN (save in " + delay + " ms)");
        mMain.postDelayed(() -> {
            // Skipped if a new show changed mSession or a hide cleared mClosing before the delay
            // ran.
            if (session != mSession || !mClosing) return;
            callNative(EditObject.this::Save);
        }, delay);
    }

    /**
     * Hides the panel at once and restarts the watchdog count from zero, so each close gets the
     * full timeout.
     */
    private void beginClose() {
        mClosing = true;
        hidePanel();
        mCloseWaitedMs = 0;
        mMain.removeCallbacks(mCloseWatchdog);
        mMain.postDelayed(mCloseWatchdog, 500);
    }

    /**
     * Returns the step id for a row, or -1 when the row does nothing in the current tab. In server
     * mode, rows 0-2 map to 0-2 for position and 3-5 for rotation, so id 3 there is rotation,
     * while in local mode id 3 is the ALL scale. Local scale exists only for attachments, on row
     * 3.
     */
    private int idFor(final int axis) {
        if (mServer) {
            if (axis < 3) {
                if (tab == TAB_ROT) return axis + 3;
                if (tab == TAB_POS) return axis;
            }
            return -1;
        }
        if (tab == TAB_POS) {
            if (axis >= 3) return -1;
            return kind == KIND_OBJECT ? POS_ID_OBJECT[axis] : POS_ID_ATTACH[axis];
        }
        if (tab == TAB_ROT) return axis < 3 ? ROT_ID[axis] : -1;
        return axis == ID_SCALE_ALL && kind != KIND_OBJECT ? ID_SCALE_ALL : -1;
    }

    /**
     * Local display size of one step: rotation ids give 1, the ALL scale gives 0.006, and position
     * gives 0.03 for objects or 0.006 for attachments.
     */
    private float stepSize(final int id) {
        if (id >= 4) return STEP_ROT;
        if (id == ID_SCALE_ALL) return STEP_ATTACH;
        return kind == KIND_OBJECT ? STEP_OBJECT : STEP_ATTACH;
    }

    /**
     * Local rate aims for 0.01 units or 1 degree per tick times the speed, expressed in steps. For
     * example, object position at NORMAL gives 0.01 × 1 / 0.03 ≈ 0.333 steps per tick, and
     * attachment position at TURBO gives 0.01 × 8 / 0.006 ≈ 13.3. In server mode each step is
     * already 0.01 or 1°, so the rate is just the multiplier.
     */
    private float stepsPerTick(final int id) {
        if (id < 0) return 0f;
        if (mServer) return SPEEDS[speed];
        return (id >= 4 ? STEP_ROT : 0.01f) * SPEEDS[speed] / stepSize(id);
    }

    private void sendSteps(final int id, final boolean up, final int n) {
        if (mServer) {
            // Server mode accepts only ids 0-5, since sv has six entries.
            if (!canStep() || id < 0 || id >= 6 || n <= 0) {
                return;
            }
            final float unit = id >= 3 ? STEP_ROT : 0.01f;
            // Applies the whole batch, then clamps. For example, sv[1] = 5.99 with a limit of 6
            // and three up steps gives 6.02, clamped to 6. Rotation is clamped to ±360.
            float v = sv[id] + (up ? n : -n) * unit;
            final float l = id >= 3 ? 360f : svLim[id];
            if (v > l) v = l;
            if (v < -l) v = -l;
            sv[id] = v;
            refreshValues();
            // Values are sent through the throttle, not on every step.
            scheduleServerSend(false);
            return;
        }
        if (!canStep() || id < 0 || id >= ID_COUNT || n <= 0) return;
        callNative(() -> {
            // The native editor takes single steps, so a batch of n becomes n separate AttachClick
            // calls.
            for (int i = 0; i < n; i++) AttachClick(id, up);
        });
        // The tally is updated even when the native call failed, because callNative catches the
        // error.
        net[id] += up ? n : -n;
        mLastClickMs = SystemClock.uptimeMillis();
        refreshValues();
    }

    /**
     * Sends only if the session is still a live server session and changes are still pending; an
     * urgent send may already have flushed them.
     */
    private final Runnable serverSend = () -> {
        if (!mServer || !mSessionActive || !mServerDirty) return;
        sendServerValues();
    };

    /**
     * Repeats every 60 ms while the hold lasts, adding the per-tick rate (doubled after 25 ticks)
     * to holdAcc and sending its whole part. At 0.333 steps per tick this sends about one step
     * every third tick.
     */
    private final Runnable holdTick = new Runnable() {
        @Override
        public void run() {
            // Ends the hold when it was released, stepping became blocked, or the activity paused.
            if (holdOwner == null || !canStep() || !mResumed) {
                stopHold();
                return;
            }
            holdCount++;
            final int id = idFor(holdRow);
            holdAcc += stepsPerTick(id)
                    * (holdCount > BOOST_AFTER_TICKS ? 2f : 1f);
            int n = (int) Math.floor(holdAcc);
            if (n > 0) {
                // At most 15 steps go out per tick, but the full whole part is subtracted, so any
                // steps over 15 in one tick are not carried to the next.
                sendSteps(id, holdSign > 0, Math.min(n, MAX_STEPS_PER_TICK));
                holdAcc -= n;
            }
            mMain.postDelayed(this, REPEAT_MS);
        }
    };

    /**
     * Sends at least one step right on touch down, even when the rate is below one, and keeps the
     * shortfall as a negative carry. For example, 0.333 − 1 = −0.667, so the first repeat step
     * waits until that is paid back.
     */
    private void startHold(final View owner, final int axis, final int sign) {
        if (!canStep()) return;
        // A new press cancels any repeat still running from another button.
        mMain.removeCallbacks(holdTick);
        if (idFor(axis) < 0) return;
        holdOwner = owner;
        holdRow = axis;
        holdSign = sign;
        holdCount = 0;
        holdAcc = stepsPerTick(idFor(axis));
        final int n = Math.max(1, (int) Math.floor(holdAcc));
        holdAcc -= n;
        sendSteps(idFor(axis), sign > 0, n);
        mMain.postDelayed(holdTick, HOLD_DELAY_MS);
    }

    /**
     * Only the view that owns the hold can stop it, so releasing some other button does not end a
     * hold in progress.
     */
    private void stopHold(final View owner) {
        if (owner == holdOwner) stopHold();
    }

    /**
     * Clears the pressed look as well, because the hold may end without the finger being lifted,
     * for example on a tab change or a pause.
     */
    private void stopHold() {
        mMain.removeCallbacks(holdTick);
        if (holdOwner != null) holdOwner.setPressed(false);
        holdOwner = null;
    }

    /**
     * Catches all errors, including a missing native library, so a failed native call is logged
     * instead of crashing the main thread.
     */
    private void callNative(final Runnable call) {
        try {
            call.run();
        }
        catch (final UnsatisfiedLinkError e) {
            Log.w(TAG, "[EDITOBJ] native editor missing: " + e);
        }
        catch (final Throwable t) {
            Log.e(TAG, "[EDITOBJ] native call failed", t);
        }
    }

    /**
     * Reposts itself every 100 ms while shown. hidePanel removes it, and showPanel removes it
     * before posting so that two loops never run at once.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!mShown) return;
            readValues();
            mMain.postDelayed(this, POLL_MS);
        }
    };

    /**
     * Expects at least 10 floats: element 0 is the kind code and elements 1-9 are the attachment
     * values. Shorter or null results and non-link errors are ignored and retried on the next
     * poll.
     */
    private void readValues() {
        if (mServer || mNoValues) return;

        float[] v;
        try {
            v = nativeEditValues();
        }
        catch (final UnsatisfiedLinkError e) {
            mNoValues = true;
            Log.w(TAG, "[EDITOBJ] values unavailable (libviceside): " + e);
            return;
        }
        catch (final Throwable t) {
            return;
        }
        if (v == null || v.length < 10) return;

        // Any other kind code leaves kind and missing unchanged.
        final int t = (int) v[0];
        if (t == KIND_ATTACH) {
            abs = new float[9];
            System.arraycopy(v, 1, abs, 0, 9);
            setMissing(false);
            setKind(KIND_ATTACH);
        }
        else if (t == KIND_OBJECT) {
            abs = null;
            setMissing(false);
            setKind(KIND_OBJECT);
        }
        else if (t == KIND_MISSING) {
            setMissing(true);
        }
        refreshValues();
    }

    /**
     * A kind change changes which ids the rows send, so a running hold is stopped and the tabs are
     * rebuilt.
     */
    private void setKind(final int k) {
        if (k == kind) return;
        kind = k;
        stopHold();
        refreshTabs();
    }

    /**
     * Acts only on a change, so the hold is not stopped and the hint is not rewritten on every
     * poll.
     */
    private void setMissing(final boolean m) {
        if (m == missing) return;
        missing = m;
        if (missing) {
            stopHold();
            Log.w(TAG, "[EDITOBJ] the edited attachment is gone: steps off");
        }
        updateHint();
    }

    /**
     * Server sessions never show the missing warning.
     */
    private void updateHint() {
        if (hint == null) return;
        if (mServer) {
            hint.setText(HINT);
            hint.setTextColor(MUTE);
            return;
        }
        hint.setText(missing ? HINT_MISSING : HINT);
        hint.setTextColor(missing ? RED : MUTE);
    }

    private int dp(final float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mActivity.getResources().getDisplayMetrics()));
    }

    /**
     * A stroke of 0 means no border, so 0 cannot be used as a stroke colour.
     */
    private GradientDrawable rect(final int fill, final int stroke, final float radius) {
        final GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(radius));
        if (stroke != 0) d.setStroke(dp(1), stroke);
        return d;
    }

    private StateListDrawable pressable(final int fill, final int press, final int stroke) {
        final StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, rect(press, stroke, 6));
        s.addState(new int[]{}, rect(fill, stroke, 6));
        return s;
    }

    private TextView text(final String str, final float sp, final int color, final boolean bold) {
        final TextView v = new TextView(mActivity);
        v.setText(str);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        v.setTextColor(color);
        v.setIncludeFontPadding(false);
        if (bold) v.setTypeface(Typeface.DEFAULT_BOLD);
        return v;
    }

    /**
     * Treats screens shorter than 400 dp as compact, which shrinks rows, tabs and buttons.
     */
    private boolean compact() {
        return mActivity.getResources().getDisplayMetrics().heightPixels
                / mActivity.getResources().getDisplayMetrics().density < 400f;
    }

    /**
     * Builds the views when there are none or they belong to another activity, then moves the root
     * onto the activity's content view. Raising Z and bringing it to the front keeps it above the
     * game's own views. Every refresh runs because state may have changed while hidden.
     */
    private void showPanel() {
        final Activity activity = mActivity;
        if (activity == null || activity.isFinishing()) return;
        if (root == null || root.getContext() != activity) build(activity);

        ViewGroup host = activity.findViewById(android.R.id.content);
        // Falls back to the decor view when there is no content view.
        if (host == null) host = (ViewGroup) activity.getWindow().getDecorView();
        final ViewGroup current = (ViewGroup) root.getParent();
        if (current != host) {
            if (current != null) current.removeView(root);
            host.addView(root, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mShown = true;
        bodyScroll.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        collapseBtn.setText(collapsed ? "+" : "\u2013");
        updateHint();
        applySide();
        refreshTabs();
        refreshSpeed();
        refreshValues();
        root.setVisibility(View.VISIBLE);
        root.setTranslationZ(dp(400));
        root.bringToFront();
        mMain.removeCallbacks(poll);
        mMain.post(poll);
    }

    /**
     * Keeps the views for reuse and only hides them; dropViews is the one that discards them.
     */
    private void hidePanel() {
        mShown = false;
        stopHold();
        mMain.removeCallbacks(poll);
        if (root != null) root.setVisibility(View.GONE);
    }

    /**
     * Detaches the root from its parent so a rebuilt panel or a new activity does not leave a
     * stale copy on screen.
     */
    private void dropViews() {
        stopHold();
        if (root != null) {
            final ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) parent.removeView(root);
        }
        root = null;
    }

    private FrameLayout root;

    private LinearLayout panel;

    /**
     * Rebuilds the whole panel for the given activity, dropping any old one first. Cached views
     * are stored in fields so the refresh methods can update them later.
     */
    private void build(final Activity activity) {
        dropViews();
        final boolean compact = compact();
        final int target = compact ? 34 : 40;
        final int action = compact ? 36 : 42;

        root = new FrameLayout(activity);

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(rect(PANEL, LINE, 14));
        panel.setPadding(dp(14), dp(12), dp(14), dp(12));
        // Being clickable lets the panel consume taps on its own area.
        panel.setClickable(true);

        // The width is 310 dp or 38% of the screen width, whichever is smaller. For example, a
        // 2400 px wide screen gives 912 px, which is under 930 px at density 3, so 912 is used.
        final int width = Math.min(dp(310),
                (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.38f));
        final FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.gravity = (onLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        plp.setMargins(dp(10), dp(8), dp(10), dp(8));
        root.addView(panel, plp);

        // judul + tombol samping/ciutkan
        final LinearLayout head = new LinearLayout(activity);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);

        final LinearLayout headText = new LinearLayout(activity);
        headText.setOrientation(LinearLayout.VERTICAL);
        final TextView kicker = text("SIDE CITY  /  EDITOR", 9f, MUTE, false);
        kicker.setLetterSpacing(0.18f);
        title = text("EDIT AKSESORIS", compact ? 16f : 18f, TEXT, true);
        title.setPadding(0, dp(3), 0, 0);
        headText.addView(kicker);
        headText.addView(title);
        head.addView(headText,
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final TextView side = headButton("\u2194");
        side.setOnClickListener(v -> toggleSide());
        collapseBtn = headButton("\u2013");
        collapseBtn.setOnClickListener(v -> toggleCollapse());
        head.addView(side);
        head.addView(collapseBtn);
        panel.addView(head);

        bodyScroll = new ScrollView(activity);
        bodyScroll.setVerticalScrollBarEnabled(false);
        final LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        bodyScroll.addView(body);
        // Zero height with weight 1 lets the scroll area shrink so the header and action buttons
        // stay visible on short screens.
        final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        blp.topMargin = dp(10);
        panel.addView(bodyScroll, blp);

        // tab: posisi / rotasi / skala
        final LinearLayout tabs = new LinearLayout(activity);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        final String[] names = {"POSISI", "ROTASI", "SKALA"};
        for (int t = 0; t < 3; t++) {
            final TextView tv = text(names[t], 11f, TEXT, true);
            tv.setGravity(Gravity.CENTER);
            tv.setLetterSpacing(0.12f);
            final int i = t;
            // Switching tabs changes what each row sends, so any hold is stopped first.
            tv.setOnClickListener(v -> {
                stopHold();
                tab = i;
                refreshTabs();
                refreshValues();
            });
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, dp(compact ? 28 : 32), 1f);
            if (t > 0) lp.leftMargin = dp(6);
            tabs.addView(tv, lp);
            tabViews[t] = tv;
        }
        body.addView(tabs);

        // tiga baris penggeser + baris keempat untuk mode skala
        for (int r = 0; r < 4; r++) {
            final LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            // Rows 0-2 get the letters X, Y and Z in their axis colours; row 3 is the ALL scale
            // row.
            final TextView axis = text(
                    r < 3 ? "XYZ".substring(r, r + 1) : "ALL", 13f,
                    r < 3 ? AXIS_COLOR[r] : ACCENT, true);
            axis.setGravity(Gravity.CENTER);
            row.addView(axis, new LinearLayout.LayoutParams(dp(34), dp(target)));

            final TextView minus = stepButton("\u2212");
            row.addView(minus, new LinearLayout.LayoutParams(dp(46), dp(target)));

            final TextView value = text("0.000", 14f, TEXT, true);
            value.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            value.setGravity(Gravity.CENTER);
            value.setBackground(rect(-15723496, LINE, 6));
            final LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    0, dp(target), 1f);
            vlp.leftMargin = dp(6);
            vlp.rightMargin = dp(6);
            row.addView(value, vlp);

            final TextView plus = stepButton("+");
            row.addView(plus, new LinearLayout.LayoutParams(dp(46), dp(target)));

            // Both buttons carry the row index and a direction sign of −1 or +1 into the hold
            // logic.
            hold(minus, r, -1);
            hold(plus, r, +1);

            final LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.topMargin = dp(8);
            body.addView(row, rlp);

            rows[r] = row;
            rowValue[r] = value;
        }

        // kecepatan
        final TextView speedKicker = text("KECEPATAN GESER", 9f, MUTE, false);
        speedKicker.setLetterSpacing(0.18f);
        final LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        klp.topMargin = dp(12);
        body.addView(speedKicker, klp);

        final LinearLayout sp = new LinearLayout(activity);
        sp.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < SPEEDS.length; i++) {
            final TextView tv = text(SPEED_NAMES[i], 10f, TEXT, true);
            tv.setGravity(Gravity.CENTER);
            tv.setLetterSpacing(0.08f);
            final int idx = i;
            // The speed is saved at once and takes effect on the next tick, since stepsPerTick
            // reads it each time.
            tv.setOnClickListener(v -> {
                speed = idx;
                mPrefs.edit().putInt("speed", idx).apply();
                refreshSpeed();
            });
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, dp(compact ? 26 : 30), 1f);
            if (i > 0) lp.leftMargin = dp(5);
            sp.addView(tv, lp);
            speedViews[i] = tv;
        }
        final LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        splp.topMargin = dp(6);
        body.addView(sp, splp);

        hint = text(HINT, 10f, MUTE, false);
        final LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hlp.topMargin = dp(8);
        body.addView(hint, hlp);

        // tombol aksi: reset / batal / simpan
        final LinearLayout acts = new LinearLayout(activity);
        acts.setOrientation(LinearLayout.HORIZONTAL);
        final TextView reset = footButton("RESET", BTN, LINE, TEXT);
        reset.setOnClickListener(v -> onResetClicked());
        // A fill of 0 gives BATAL a transparent body with a red border and red text.
        final TextView cancel = footButton("BATAL", 0, RED, RED);
        cancel.setOnClickListener(v -> onCancelClicked());
        final TextView save = footButton("SIMPAN", ACCENT, ACCENT, -15592942);
        save.setOnClickListener(v -> onSaveClicked());
        acts.addView(reset, new LinearLayout.LayoutParams(
                0, dp(action), 1f));
        final LinearLayout.LayoutParams calp = new LinearLayout.LayoutParams(
                0, dp(action), 1f);
        calp.leftMargin = dp(6);
        acts.addView(cancel, calp);
        final LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
                0, dp(action), 1.3f);
        alp.leftMargin = dp(6);
        acts.addView(save, alp);
        final LinearLayout.LayoutParams alp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alp2.topMargin = dp(12);
        panel.addView(acts, alp2);

        // Built hidden; only showPanel makes it visible.
        root.setVisibility(View.GONE);
        refreshTabs();
        refreshSpeed();
    }

    private TextView headButton(final String str) {
        final TextView v = text(str, 15f, TEXT, true);
        v.setGravity(Gravity.CENTER);
        v.setBackground(pressable(BTN, BTN_ON, LINE));
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(30));
        lp.leftMargin = dp(6);
        v.setLayoutParams(lp);
        return v;
    }

    private TextView stepButton(final String str) {
        final TextView v = text(str, 20f, TEXT, true);
        v.setGravity(Gravity.CENTER);
        v.setBackground(pressable(BTN, BTN_ON, LINE));
        return v;
    }

    private TextView footButton(final String str, final int fill,
                                final int stroke, final int color) {
        final TextView v = text(str, 13f, color, true);
        v.setGravity(Gravity.CENTER);
        v.setLetterSpacing(0.1f);
        v.setBackground(pressable(fill, fill == ACCENT ? -2512323 : BTN_ON, stroke));
        return v;
    }

    /**
     * Consumes every touch event so the view keeps getting the gesture until UP or CANCEL; the
     * hold runs from down to release instead of on click.
     */
    private void hold(final View view, final int axis, final int sign) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    startHold(v, axis, sign);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    stopHold(v);
                    return true;
            }
            return true;
        });
    }

    /**
     * Objects and server sessions have no scale tab; if it was selected, the position tab is used
     * instead. Row visibility and the title follow the tab and mode.
     */
    private void refreshTabs() {
        if (title == null) return;
        boolean noScaleTab = kind == KIND_OBJECT || mServer;
        if (noScaleTab && tab == TAB_SCALE) tab = TAB_POS;
        for (int i = 0; i < 3; i++) {
            final boolean on = i == tab;
            tabViews[i].setBackground(rect(on ? ACCENT : BTN, on ? ACCENT : LINE, 6));
            tabViews[i].setTextColor(on ? -15658735 : TEXT);
        }
        tabViews[TAB_SCALE].setVisibility(noScaleTab ? View.GONE : View.VISIBLE);

        // baris x/y/z kecuali saat SKALA (baris ke-4)
        for (int r = 0; r < 3; r++) {
            rows[r].setVisibility(tab == TAB_SCALE ? View.GONE : View.VISIBLE);
        }
        rows[3].setVisibility(tab == TAB_SCALE ? View.VISIBLE : View.GONE);

        title.setText(mServer ? svTitle
                : noScaleTab ? "EDIT OBJEK" : "EDIT AKSESORIS");
    }

    private void refreshSpeed() {
        if (speedViews[0] == null) return;
        for (int i = 0; i < SPEEDS.length; i++) {
            final boolean on = i == speed;
            speedViews[i].setBackground(rect(on ? TEXT : BTN, on ? TEXT : LINE, 6));
            speedViews[i].setTextColor(on ? -15658735 : MUTE);
        }
    }

    /**
     * Server mode shows sv directly. Local attachments with absolute values show those values,
     * with scale as the mean of the three axes. Otherwise the row shows a signed offset of tally ×
     * step size; for example, an object's Y row maps to id 2, so net[2] = -5 shows -0.150.
     */
    private void refreshValues() {
        if (rowValue[0] == null) return;
        if (mServer) {
            final boolean r = tab == TAB_ROT;
            final int base = r ? 3 : 0;
            for (int i = 0; i < 3; i++) {
                rowValue[i].setText(String.format(Locale.US,
                        r ? "%.1f\u00b0"
                          : "%.3f", sv[base + i]));
            }
            return;
        }
        final boolean hasAbs = kind == KIND_ATTACH && abs != null;
        if (tab == TAB_SCALE) {
            if (hasAbs) {
                final float s = (abs[6]
                        + abs[7] + abs[8]) / 3f;
                rowValue[3].setText(String.format(Locale.US, "%.3f", s));
            } else {
                rowValue[3].setText(String.format(Locale.US,
                        "%+.3f", net[ID_SCALE_ALL] * STEP_ATTACH));
            }
            return;
        }
        final int base = tab == TAB_ROT ? 3 : 0;
        for (int i = 0; i < 3; i++) {
            if (hasAbs) {
                final float v = abs[base + i];
                rowValue[i].setText(String.format(Locale.US,
                        tab == TAB_ROT ? "%.1f\u00b0"
                                       : "%.3f", v));
            } else {
                final int id = idFor(i);
                final float v = id >= 0 ? net[id] * stepSize(id) : 0f;
                rowValue[i].setText(String.format(Locale.US,
                        tab == TAB_ROT ? "%+.1f\u00b0"
                                       : "%+.3f", v));
            }
        }
    }

    /**
     * Applies the saved side and widens the side margins by the cutout insets, so the panel is not
     * hidden behind a display cutout.
     */
    private void applySide() {
        if (panel == null) return;
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.gravity = (onLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        // geser menjauhi potongan layar (display cutout)
        final int[] inset = safeInsets(mActivity);
        lp.setMargins(dp(10) + inset[0], dp(8), dp(10) + inset[1], dp(8));
        panel.setLayoutParams(lp);
    }

    /**
     * The side choice is saved right away and reapplied without rebuilding the views.
     */
    private void toggleSide() {
        onLeft = !onLeft;
        mPrefs.edit().putBoolean("left", onLeft).apply();
        applySide();
    }

    /**
     * Stops any hold because the slider buttons disappear when the body is collapsed.
     */
    private void toggleCollapse() {
        collapsed = !collapsed;
        stopHold();
        bodyScroll.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        collapseBtn.setText(collapsed ? "+" : "\u2013");
    }

    /**
     * Returns the left and right cutout insets in pixels, or zeros below API 28 or when there is
     * no cutout.
     */
    private static int[] safeInsets(final Activity activity) {
        final int[] out = {0, 0};
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return out;
        try {
            final WindowInsets in = activity.getWindow().getDecorView().getRootWindowInsets();
            if (in != null && in.getDisplayCutout() != null) {
                out[0] = in.getDisplayCutout().getSafeInsetLeft();
                out[1] = in.getDisplayCutout().getSafeInsetRight();
            }
        }
        catch (final Throwable ignored) {}
        return out;
    }

    /**
     * Follows the game activity through re-creation. A new instance on resume gets fresh views,
     * and the panel comes back if a session is still open. Pause stops holds and freezes the close
     * watchdog count. Destroy detaches the views.
     */
    private void registerLifecycle(final Activity activity) {
        try {
            final Application app = activity.getApplication();
            app.registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(final Activity a) {
                    if (!isGameActivity(a)) return;
                    mResumed = true;
                    // The old views belong to the previous activity's context, so they are dropped
                    // and showPanel rebuilds them.
                    if (a != mActivity) {
                        dropViews();
                        mActivity = a;
                    }
                    if (mSessionActive && !mClosing) showPanel();
                }
                @Override public void onActivityPaused(final Activity a) {
                    // Events for other activities are ignored, since only the current game
                    // activity holds the panel.
                    if (a != mActivity) return;
                    mResumed = false;
                    stopHold();
                }
                @Override public void onActivityDestroyed(final Activity a) {
                    if (a != mActivity) return;
                    mShown = false;
                    mMain.removeCallbacks(poll);
                    dropViews();
                }
                @Override public void onActivityCreated(final Activity a, final Bundle b) {}
                @Override public void onActivityStarted(final Activity a) {}
                @Override public void onActivityStopped(final Activity a) {}
                @Override public void onActivitySaveInstanceState(final Activity a,
                                                                  final Bundle o) {}
            });
        }
        catch (final Throwable t) {
            Log.w(TAG, "[EDITOBJ] lifecycle hooks not installed", t);
        }
    }

    // Payload JSON dari server:
    // { open, title, v:[6 floats], lim:[3 floats] } membuka sesi,
    // { v:[6 floats] } memperbarui nilai, { close:true } menutup sesi.
    public static void onServerPayload(final String json) {
        // May be called from any thread; the payload is parsed on the main thread, and any parse
        // or handling error is logged instead of thrown.
        final EditObject e = sInstance;
        if (e == null || json == null) return;
        e.mMain.post(() -> {
            try {
                e.serverPayload(json);
            }
            catch (final Throwable t) {
                Log.e(TAG, "[EDITOBJ] server payload failed", t);
            }
        });
    }

    /**
     * Handles three payload shapes in order: close ends a live server session, open starts one
     * unless a local session is live, and a plain update replaces sv only when no local change is
     * pending.
     */
    private void serverPayload(final String json) throws JSONException {
        final JSONObject p = new JSONObject(json);
        if (p.optBoolean("close")) {
            if (mServer && mSessionActive) {
                Log.i(TAG, "[EDITOBJ] server closed the edit");
                endServerSession();
            }
            return;
        }
        final JSONArray v = p.optJSONArray("v");
        if (p.optBoolean("open")) {
            if (mSessionActive && !mServer) {
                // a local editor is live: decline the server edit
                serverCommand("/msedit cancel");
                return;
            }
            // Opening takes over like onShow: a new session number, no pending send or close, no
            // hold, and the position tab.
            mSession++;
            mServer = true;
            mSessionActive = true;
            mClosing = false;
            mServerDirty = false;
            mMain.removeCallbacks(serverSend);
            mMain.removeCallbacks(mCloseWatchdog);
            stopHold();
            tab = TAB_POS;
            collapsed = false;
            missing = false;
            kind = KIND_OBJECT;
            svTitle = p.optString("title", "EDIT MODIFIKASI");
            final JSONArray lim = p.optJSONArray("lim");
            for (int i = 0; i < 3; i++) {
                // Limits below 0.5 are raised to 0.5. A missing entry defaults to 3.
                svLim[i] = lim != null && lim.length() > i
                        ? (float) Math.max(0.5, lim.optDouble(i, 3d)) : 3f;
            }
            for (int i = 0; i < 6; i++) {
                // Missing or non-numeric entries start at 0.
                sv[i] = v != null && v.length() > i
                        ? (float) v.optDouble(i, 0d) : 0f;
            }
            System.arraycopy(sv, 0, sv0, 0, 6);
            Log.i(TAG, "[EDITOBJ] server edit open (session " + mSession + ")");
            showPanel();
            return;
        }
        // Nilai dari server hanya dipakai bila tidak ada perubahan lokal
        // yang belum terkirim.
        if (!mServer || !mSessionActive || v == null || mServerDirty) return;
        for (int i = 0; i < 6 && i < v.length(); i++) {
            // Keeps the current value for any entry that is not a number.
            sv[i] = (float) v.optDouble(i, sv[i]);
        }
        refreshValues();
    }

    /**
     * Cancels the throttled send before hiding, and clears mServer last.
     */
    private void endServerSession() {
        mSessionActive = false;
        mClosing = false;
        mServerDirty = false;
        mMain.removeCallbacks(serverSend);
        hidePanel();
        mServer = false;
    }

    /**
     * Throttles sends to one per 200 ms. For example, with the last send at 1000 and now at 1120,
     * the wait is 80 ms, so a send is posted for then; further steps in that window re-post with
     * the same deadline. An urgent call sends at once.
     */
    private void scheduleServerSend(final boolean urgent) {
        mServerDirty = true;
        final long wait = mLastServerSendMs + SERVER_SEND_MS
                - SystemClock.uptimeMillis();
        mMain.removeCallbacks(serverSend);
        if (urgent || wait <= 0) sendServerValues();
        else mMain.postDelayed(serverSend, wait);
    }

    /**
     * Position goes out with three decimals and rotation with two, using Locale.US so the decimal
     * separator is always a dot.
     */
    private void sendServerValues() {
        mServerDirty = false;
        mLastServerSendMs = SystemClock.uptimeMillis();
        serverCommand(String.format(Locale.US,
                "/msedit set %.3f %.3f %.3f %.2f %.2f %.2f",
                sv[0], sv[1], sv[2], sv[3], sv[4], sv[5]));
    }

    /**
     * Failures are logged and not rethrown, so a failed command does not interrupt the click or
     * payload handling that sent it.
     */
    private static void serverCommand(final String msg) {
        try {
            RuntimeOverlayBridge.dispatchCommand(msg);
        }
        catch (final Throwable t) {
            Log.w(TAG, "[EDITOBJ] command failed: " + msg, t);
        }
    }

    // True for activities of the same class as the one the editor was installed on.
    private boolean isGameActivity(final Activity activity) {
        // Checks by class instance, so a re-created activity of the same class still counts.
        return activity != null
                && mGameActivityClass != null
                && mGameActivityClass.isInstance(activity);
    }

    /**
     * Called once a native editor is bound; until it succeeds, local steps are refused.
     */
    private native void InitEditObject();

    /**
     * One step of the given id in the given direction per call; sendSteps loops it for batches.
     */
    private native void AttachClick(int id, boolean up);

    private native void Save();

    private native void Exit();

    /**
     * Static reader polled every 100 ms while the local panel is shown; its result layout is
     * described in readValues.
     */
    private static native float[] nativeEditValues();
}
