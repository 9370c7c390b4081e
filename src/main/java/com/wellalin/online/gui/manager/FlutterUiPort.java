/*
 * Routes a fixed set of server dialogs, the HUD action buttons and the server chat either to a
 * Flutter UI or back to the WebView and native path, talking to Flutter over a MethodChannel
 * reached only by reflection. start() probes Flutter with vsUiHello until it answers true. From
 * then on take() decides per dialog, and every outgoing call goes through call(), whose Answer
 * turns the reply into 1, 0 or -1. A negative reply sends the dialog back through replay() and
 * marks Flutter lost until the probe succeeds again. A pre-draw listener mirrors HUD geometry and
 * settings each frame, and chat payloads are buffered until a one-time decision sends them to
 * Flutter or to the chat page.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the notifications (20050), the interaction prompt (20112), the garage
 * menu (20140..20142), the HUD action buttons and the chat to the Flutter UI
 * over a MethodChannel. Whatever Flutter does not take or does not answer goes
 * back to the WebView / native UI.
 *
 * The HUD mirror copies visibility, position and size of the native HUD
 * buttons plus the action panel settings to Flutter on every pre-draw; while
 * Flutter draws them the native views are made transparent and
 * non-interactive, otherwise they stay as they are.
 *
 * The chat is decided once: Flutter draws it if it answers vsChatHello (and
 * the language is Indonesian), else the chat page WebView draws it and gets
 * the buffered payloads.
 */
final class FlutterUiPort {

    private static final String TAG = "FlutterUiPort";
    /**
     * Deadline that start() gives chatHello to settle the chat before mChatDecide hands it to the
     * chat page, here 8000 ms.
     */
    private static final long CHAT_DECIDE_MS = 8000;

    /** .--[ Instance ]-----------------------------------------------------------------------------------------------
     */
    private static FlutterUiPort INST;

    /**
     * Creates the single instance lazily. A null manager or activity with no instance yet returns
     * null. Once an instance exists, later calls ignore their arguments and return the first one,
     * so the first activity stays bound.
     */
    static FlutterUiPort get(CefOverlayManager mgr, Activity act) {
        if (INST == null && mgr != null && act != null)
            INST = new FlutterUiPort(mgr, act);
        return INST;
    }

    private final CefOverlayManager mMgr;
    private final Activity mActivity;
    /**
     * Main-looper handler for hello retries, the chat deadline, keyboard polling and deferred
     * focus changes, so those runnables touch views on the UI thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private FlutterUiPort(CefOverlayManager mgr, Activity act) { mMgr = mgr; mActivity = act; }

    /**
     * Begins the hello probe and arms the chat deadline. mChatDecide checks the decision itself,
     * so it does nothing if chatHello decided first.
     */
    void start() {
        hello();
        mMain.postDelayed(mChatDecide, CHAT_DECIDE_MS);
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Flutter alive ]-------------------------------------------------------------------------------------------
     */

    private boolean mFlutter, mHelloPending;
    /**
     * Failed probes since the last start or loss. It is incremented before the delay test, so
     * tries 1 to 79 wait 1500 ms (about two minutes in all) and from the 80th on each waits 10000
     * ms.
     */
    private int mHelloTries;

    /**
     * The guards keep at most one probe outstanding and none once Flutter is known to be alive.
     */
    private void hello() {
        if (mFlutter || mHelloPending) return;
        mHelloPending = true;
        // A reply of 1 marks Flutter alive and starts the HUD mirror and the chat probe, in that
        // order. Any other reply schedules another probe, including -1 when no engine is found yet
        // or the call threw.
        call("vsUiHello", null, r -> {
            mHelloPending = false;
            if (r == 1) {
                mFlutter = true;
                Log.i(TAG, "[UIPORT] Flutter UI draws notifications, interaction prompt, HUD buttons and garage");
                startHudMirror();
                chatHello();
            } else {
                // Retry quickly at first, then every 10 s.
                mHelloTries++;
                mMain.postDelayed(this::hello, mHelloTries < 80 ? 1500 : 10000);
            }
        });
    }

    /** Flutter stopped answering: give every view back to the WebView / native. */
    private void lose(String why) {
        // Only the first loss acts. Further negative replies while already lost return here, so no
        // second probe chain is started.
        if (!mFlutter) return;
        mFlutter = false;
        Log.w(TAG, "[UIPORT] Flutter UI lost (" + why + "): WebView / native UIs back");
        // The native HUD buttons get their click handling back and are laid out again through
        // releaseGhosts before probing restarts.
        releaseGhosts();
        // Reset so the new probe chain starts with the fast 1.5 s retries again. The chat decision
        // is left as it is.
        mHelloTries = 0;
        mMain.postDelayed(this::hello, 1500);
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Dialog intake ]------------------------------------------------------------------------------------------
     */

    /** true = Flutter owns the command; false = old path keeps it. */
    boolean take(int id, String payload, boolean visible) {
        // VsKeys sees the server chat whoever draws it.
        if (id == 20113) {
            // VsKeys gets every server chat payload first, then takeChat decides who draws it. The
            // visible argument reaches takeChat as its replay flag, so a true value leaves the
            // payload to the old path.
            VsKeys.onServerChat(payload);
            return takeChat(payload, visible);
        }
        // Only 20050, 20112 and 20140 to 20142 can be taken. For example, 20143 or 20139 returns
        // false at once.
        if (id != 20050 && id != 20112 && (id < 20140 || id > 20142)) return false;
        // A visible dialog, or any dialog while Flutter is not alive, is declined so the old path
        // shows it. noteOldPath records what that path now shows.
        if (visible || !mFlutter) {
            noteOldPath(id, payload);
            return false;
        }
        // default covers only 20140 to 20142, the ids left after the range test above.
        switch (id) {
            case 20050: return takeNotify(payload);
            case 20112: return takePrompt(payload);
            default: return takeGarage(id, payload);
        }
    }

    /** Remembers what the old path shows, so a later Flutter takeover can clean it up. */
    private void noteOldPath(int id, String payload) {
        // Only a progress bar without "hide":true sets mWebProgress. A hide payload does not clear
        // the flag; only takeNotify clears it, when it hides the bar itself.
        if (id == 20050) {
            if ("progressbar".equals(kindOf(payload)) && !payload.contains("\"hide\":true"))
                mWebProgress = true;
        } else if (id == 20112) {
            // Plain substring tests, with no JSON parsing, detect drawText and drawTextUpdate
            // payloads.
            if (payload.contains("drawText\"") || payload.contains("drawTextUpdate"))
                mNativePrompt = true;
            // The textui WebView is made to exist for every prompt payload on the old path,
            // whatever its content.
            mMgr.getOrCreateWebView("textui");
        } else if (id == 20142) {
            // Close a garage menu Flutter still shows.
            if (mGarageFlutter) {
                mGarageFlutter = false;
                // An empty payload with id 20142 closes the Flutter menu. The reply is ignored
                // because the old path shows the close anyway.
                call("vsUiGarage", garageArgs(20142, "{}"), r -> {});
            }
        } else if (id == 20140) {
            // A menu opened on the old path means later 20141 updates no longer go to Flutter.
            mGarageFlutter = false;
        }
    }

    /** Gives a dialog Flutter did not take back to the old path; a negative
     *  answer means Flutter is gone. */
    private void replay(int id, String payload, int r) {
        // Any negative answer, such as -1 from a failed channel, marks Flutter lost before the
        // dialog is replayed. A plain 0 only replays.
        if (r < 0) lose("dialog " + id);
        mMgr.replayDialogWithoutUiPort(id, payload);
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Old path state ]-----------------------------------------------------------------------------------------
     */

    /** A progress bar is shown by the WebView. */
    private boolean mWebProgress;
    /** The native interaction prompt is shown. */
    private boolean mNativePrompt;
    /** Flutter shows the garage menu. */
    private boolean mGarageFlutter;

    private static String kindOf(String payload) {
        // Returns the "t" field, or "" for null, for unparseable JSON and for payloads lacking the
        // "t" substring. The substring test skips parsing for most payloads.
        if (payload == null || !payload.contains("\"t\"")) return "";
        try { return new JSONObject(payload.trim()).optString("t", ""); }
        catch (Throwable ignored) { return ""; }
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ 20112 · interaction prompt ]-----------------------------------------------------------------------------
     */

    private boolean takePrompt(String payload) {
        // A native prompt shown earlier is hidden once, so it does not stay under the one Flutter
        // draws.
        if (mNativePrompt) {
            mNativePrompt = false;
            mMgr.hideNativeActionTouchUi();
        }
        // true is returned before Flutter answers. If the reply is not 1, the payload is replayed
        // to the old path later, from the callback.
        call("vsUiPrompt", payload, r -> { if (r != 1) replay(20112, payload, r); });
        return true;
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ 20050 notifications ]------------------------------------------------------------------------------------
     */

    private boolean takeNotify(String payload) {
        // Under another language the notification stays on the old path and is recorded there like
        // any declined dialog.
        boolean onlyServer = !indonesianText();
        if (onlyServer) {
            noteOldPath(20050, payload);
            return false;
        }
        String kind = kindOf(payload);
        // A progress bar the WebView still shows is hidden first, by pushing a hide payload into
        // the uikit page, before Flutter draws its own.
        if ("progressbar".equals(kind) && mWebProgress) {
            mWebProgress = false;
            mMgr.evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync",
                    "{\"t\":\"progressbar\",\"hide\":true}");
        }
        // Config and scale are read again for each notification, so saved changes apply to the
        // next one.
        String cfg = uikitConfig();
        Map<String, Object> args = new HashMap<>();
        args.put("p", payload);
        args.put("cfg", cfg);
        // Scale goes as a double, already clamped, so a saved 2.0 arrives as 1.4.
        args.put("scale", (double) uiScale());
        call("vsUiNotify", args, r -> {
            if (r == 1) {
                // The sound plays only after Flutter accepted the payload, only for kind notify,
                // and with the same config string Flutter got.
                if ("notify".equals(kind)) Ding.playForConfig(cfg);
            } else replay(20050, payload, r);
        });
        return true;
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ 20140/20141/20142 garage ]-------------------------------------------------------------------------------
     */

    private boolean takeGarage(int id, String payload) {
        // Close commands are never taken. noteOldPath closes any menu Flutter shows, and the old
        // path gets the command as well.
        if (id == 20142) {
            noteOldPath(20142, payload);
            return false;
        }
        // Only a menu Flutter opened gets its updates.
        if (id == 20140) {
            // An open request under another language leaves the whole menu, its later updates
            // included, to the old path.
            if (!indonesianText()) {
                mGarageFlutter = false;
                return false;
            }
            mGarageFlutter = true;
        } else if (!mGarageFlutter) {
            return false;
        }
        call("vsUiGarage", garageArgs(id, payload), r -> {
            if (r == 1) return;
            // A failed open also drops ownership, so the following updates go to the old path
            // rather than to Flutter.
            if (id == 20140) mGarageFlutter = false;
            replay(id, payload, r);
        });
        return true;
    }

    /**
     * Packs the dialog id and the raw payload into the argument map sent with vsUiGarage.
     */
    private static Map<String, Object> garageArgs(int id, String payload) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("p", payload);
        return args;
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Shared state ]-------------------------------------------------------------------------------------------
     */

    /** Flutter draws only with an Indonesian (or unset) UI language. */
    private boolean indonesianText() {
        // Read on each call, so a language change applies to the next dialog or chat payload. The
        // default is "id". For example, "id_ID" and " ID " pass after trimming and lower-casing,
        // while "en" does not.
        SharedPreferences p = mActivity.getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
        String language = p.getString("language", "id");
        return language == null || language.trim().isEmpty()
                || language.trim().toLowerCase(Locale.US).startsWith("id");
    }

    /** The saved UIKit config. */
    private String uikitConfig() {
        // A missing key gives "", which Ding reads as no config, so sound 1 plays with sound
        // enabled.
        SharedPreferences p = mActivity.getSharedPreferences("viceside_uikit_prefs", Activity.MODE_PRIVATE);
        String cfg = p.getString("config", "");
        return cfg != null ? cfg : "";
    }

    /** Global UI scale, clamped to 0.65..1.4. */
    private float uiScale() {
        SharedPreferences p = mActivity.getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
        // For example, a saved 0.5 becomes 0.65, 1.0 stays 1.0 and 3.0 becomes 1.4. The default is
        // 1.
        return Math.max(0.65f, Math.min(1.4f, p.getFloat("global_ui_scale", 1f)));
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ HUD action buttons on the Flutter frame ]----------------------------------------------------------------
     *  Taps on the Flutter buttons come back through vsUiTap and click the
     *  native view.
     */

    private static final String[] HUD_VIEWS = {
            "open_chat_button", "btn_shortcuts_main", "hud_y",
            "hud_weapon_switch", "vehicle_lock_butt"
    };
    /** Views that also take a long press. */
    private static final boolean[] HUD_LONG = {true, true, false, true, false};

    /**
     * Views resolved in HUD_VIEWS order. An entry stays null when the layout lacks that id.
     * HUD_LONG, mHud and the five-int groups of mCur share one index order.
     */
    private final View[] mHud = new View[HUD_VIEWS.length];
    /** Five ints per view (visible, x, y, w, h), then opacity, hand x / y /
     *  scale / colour hash, native prompt shown and media shown. */
    private final int[] mCur = new int[HUD_VIEWS.length * 5 + 7];
    /**
     * Snapshot of what was last pushed, 32 ints for five views. Filling it with MIN_VALUE makes
     * the next collect() report a change.
     */
    private final int[] mSent = new int[mCur.length];
    private View mFlutterHost;
    private View mNativePromptView, mMediaView;
    /**
     * mPushInFlight keeps at most one vsUiHud call outstanding. mPushDirty records that a frame
     * wanted to push meanwhile. mOwnHud becomes true only once Flutter accepted a push.
     */
    private boolean mPushInFlight, mPushDirty, mOwnHud;
    /**
     * The pre-draw listener is added at most once, although startHudMirror runs again after every
     * reconnect.
     */
    private boolean mMirrorInstalled;
    /**
     * Reused location buffers, so the per-frame mirror allocates no arrays.
     */
    private final int[] mLoc = new int[2], mHostLoc = new int[2];
    /**
     * Colour text from the last collect(). push sends this string, while mCur holds only its hash.
     */
    private String mHandColor = "#FFFFFF";

    /**
     * Looks a view up by resource-id name. It returns null when the app has no such id or the
     * current content lacks the view.
     */
    private View named(String id) {
        int resId = mActivity.getResources().getIdentifier(id, "id", mActivity.getPackageName());
        return resId != 0 ? mActivity.findViewById(resId) : null;
    }

    /**
     * All views are resolved again on every connect, so a layout changed since the last connect is
     * picked up.
     */
    private void startHudMirror() {
        for (int i = 0; i < HUD_VIEWS.length; i++) mHud[i] = named(HUD_VIEWS[i]);
        mFlutterHost = named("interfaces_frame");
        mNativePromptView = named("hud_action_touch_container");
        mMediaView = named("framewebyoutube");
        Arrays.fill(mSent, Integer.MIN_VALUE); // forces the first push
        if (!mMirrorInstalled) {
            mMirrorInstalled = true;
            // A decor-view pre-draw listener runs before every frame, which gives per-frame
            // mirroring without a timer. Returning true never cancels the draw, and errors are
            // only logged.
            mActivity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override public boolean onPreDraw() {
                            try {
                                mirrorFrame();
                            } catch (Throwable t) {
                                Log.w(TAG, "[UIPORT] HUD mirror", t);
                            }
                            return true;
                        }
                    });
        }
        // One immediate pass plus an invalidate, so the first push does not wait for an unrelated
        // redraw.
        mirrorFrame();
        mActivity.getWindow().getDecorView().invalidate();
    }

    /**
     * Per-frame entry point. Chat visibility is checked first. Only while Flutter is alive are
     * owned buttons hidden again and changes pushed.
     */
    private void mirrorFrame() {
        chatMirror(); // independent of whether Flutter draws the HUD
        if (!mFlutter) return;
        if (mOwnHud) hideGhosts();
        if (collect()) push();
    }

    /** Re-applied every frame, in case other code changes the views again. */
    private void hideGhosts() {
        // Each property is written only when it differs, so frames where nothing changed make no
        // writes.
        for (View v : mHud) {
            if (v == null) continue;
            if (v.getAlpha() != 0f) v.setAlpha(0f);
            if (v.isClickable()) v.setClickable(false);
            if (v.isLongClickable()) v.setLongClickable(false);
        }
    }

    private void releaseGhosts() {
        // Returns at once unless Flutter had taken the buttons.
        if (!mOwnHud) return;
        mOwnHud = false;
        for (int i = 0; i < mHud.length; i++) {
            if (mHud[i] == null) continue;
            mHud[i].setClickable(true);
            // Long click is restored only for views flagged in HUD_LONG. For example, hud_y and
            // vehicle_lock_butt get a click but no long click back.
            if (HUD_LONG[i]) mHud[i].setLongClickable(true);
        }
        // Lets the manager position the native action buttons again now that they are native.
        mMgr.applyActionButtonPositions();
        Log.i(TAG, "[UIPORT] native HUD buttons back");
    }

    /** Fills mCur; true when it differs from what was last sent. */
    private boolean collect() {
        // The host location is read first, so each view's window position can be made
        // host-relative. Without a host, mHostLoc keeps its previous value, zero at first.
        if (mFlutterHost != null) mFlutterHost.getLocationInWindow(mHostLoc);
        int i = 0;
        for (View v : mHud) {
            // A view counts only when it is shown and laid out with a width. Hidden views send
            // four zeros, so stale geometry is not kept on the Flutter side.
            boolean visible = v != null && v.isShown() && v.getWidth() > 0;
            mCur[i++] = visible ? 1 : 0;
            if (visible) {
                v.getLocationInWindow(mLoc);
                // Position relative to the Flutter host.
                mCur[i++] = mLoc[0] - mHostLoc[0];
                mCur[i++] = mLoc[1] - mHostLoc[1];
                // Size includes the view's scale. For example, a width of 120 with scaleX 1.5 is
                // sent as 180.
                mCur[i++] = Math.round(v.getWidth() * v.getScaleX());
                mCur[i++] = Math.round(v.getHeight() * v.getScaleY());
            } else {
                mCur[i++] = 0; mCur[i++] = 0; mCur[i++] = 0; mCur[i++] = 0;
            }
        }
        SharedPreferences ap = mActivity.getSharedPreferences("action_button_layout", Activity.MODE_PRIVATE);
        SharedPreferences rs = mActivity.getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
        // Opacity is clamped to 20 to 100, default 92. For example, a saved 5 is sent as 20 and
        // 150 as 100.
        mCur[i++] = Math.max(20, Math.min(100, ap.getInt("opacity_percent", 92)));
        // -1 passes through unchanged when no hand position has been saved.
        mCur[i++] = rs.getInt("hand_position_x", -1);
        mCur[i++] = rs.getInt("hand_position_y", -1);
        // Hand scale is clamped to 50 to 200, default 100.
        mCur[i++] = Math.max(50, Math.min(200, rs.getInt("hand_scale", 100)));
        String color = rs.getString("hand_color", "#FFFFFF");
        mHandColor = color == null || color.trim().isEmpty() ? "#FFFFFF" : color.trim();
        // Only the hash fits the int array, so a colour change still makes the arrays differ and
        // triggers a push.
        mCur[i++] = mHandColor.hashCode();
        mCur[i++] = mNativePromptView != null && mNativePromptView.isShown() ? 1 : 0;
        mCur[i++] = mMediaView != null && mMediaView.isShown() ? 1 : 0;
        // Compared with the last push, so a frame where nothing changed sends nothing.
        return !Arrays.equals(mCur, mSent);
    }

    private void push() {
        // While a call is outstanding, a push only marks dirty. The reply then collects afresh and
        // pushes once, so the frames in between collapse into one call.
        if (mPushInFlight) { mPushDirty = true; return; }
        // mSent is updated before the reply, so later frames compare against what is already in
        // flight.
        System.arraycopy(mCur, 0, mSent, 0, mCur.length);
        // The JSON is built from mSent in the same order collect() filled mCur, so cursor o must
        // advance exactly as collect's i did.
        StringBuilder sb = new StringBuilder(512).append("{\"b\":[");
        int o = 0;
        for (int k = 0; k < HUD_VIEWS.length; k++) {
            if (k > 0) sb.append(',');
            sb.append("{\"id\":\"").append(HUD_VIEWS[k]).append("\",\"v\":").append(mSent[o++])
              .append(",\"x\":").append(mSent[o++]).append(",\"y\":").append(mSent[o++])
              .append(",\"w\":").append(mSent[o++]).append(",\"h\":").append(mSent[o++])
              .append(",\"lp\":").append(HUD_LONG[k] ? 1 : 0).append('}');
        }
        // The result reads like
        // {"b":[{"id":"hud_y","v":1,"x":40,"y":300,"w":96,"h":96,"lp":0},...],"a":92,"hand":{"x":-1,"y":-1,"s":100,"c":"#FFFFFF"},"np":0,"media":0}.
        sb.append("],\"a\":").append(mSent[o++]);
        sb.append(",\"hand\":{\"x\":").append(mSent[o++]).append(",\"y\":").append(mSent[o++])
          .append(",\"s\":").append(mSent[o++]).append(",\"c\":")
          .append(JSONObject.quote(mHandColor)).append('}');
        o++; // colour hash, the colour itself goes as "c"
        sb.append(",\"np\":").append(mSent[o++]).append(",\"media\":").append(mSent[o++]).append('}');
        mPushInFlight = true;
        // The native buttons are hidden only once Flutter confirmed with 1, so they stay usable
        // until Flutter draws its copies.
        call("vsUiHud", sb.toString(), r -> {
            mPushInFlight = false;
            if (r == 1) {
                if (!mOwnHud) {
                    mOwnHud = true;
                    hideGhosts();
                    Log.i(TAG, "[UIPORT] HUD buttons drawn by Flutter (native stand-ins hidden)");
                }
                // Changes that came in while waiting are collected now. If they equal what was
                // sent, no call is made.
                if (mPushDirty) { mPushDirty = false; if (collect()) push(); }
            } else {
                // Hand the buttons back and forget what was sent.
                Arrays.fill(mSent, Integer.MIN_VALUE);
                mPushDirty = false;
                // A negative reply drops Flutter entirely. A plain 0 only hands the buttons back,
                // and the MIN_VALUE fill makes the next frame push again.
                if (r < 0) lose("HUD buttons");
                else releaseGhosts();
            }
        });
    }

    /** Answers a call from Flutter on the channel; false when handling it threw. */
    static boolean handleCall(String method, Method getArgument, Object call, Object result) {
        // Reads INST directly. vsUiFocus is served even before an instance exists; every other
        // method then answers null.
        FlutterUiPort port = INST;
        try {
            Object answer;
            if ("vsUiFocus".equals(method)) {
                // Arguments are read by invoking the passed getArgument method on the call object,
                // by key.
                Object json = getArgument.invoke(call, "screens");
                VsKeys.onFlutterScreens(json instanceof String ? (String) json : "");
                answer = Boolean.TRUE;
            } else if (port == null) {
                answer = null;
            } else if ("vsUiTap".equals(method)) {
                Object id = getArgument.invoke(call, "id");
                Object lp = getArgument.invoke(call, "long");
                // A missing or non-string id becomes "", which matches no HUD entry, so tap
                // answers false.
                answer = port.tap(id instanceof String ? (String) id : "",
                        Boolean.TRUE.equals(lp));
            } else if ("vsUiPromptTap".equals(method)) {
                Object key = getArgument.invoke(call, "key");
                // A missing or non-string key falls back to "Y" before the hand touch is
                // triggered.
                port.mMgr.setCurrentActionKey(key instanceof String ? (String) key : "Y");
                port.mMgr.triggerActionHandTouch();
                answer = Boolean.TRUE;
            } else if ("vsUiAsset".equals(method)) {
                Object path = getArgument.invoke(call, "path");
                answer = port.asset(path instanceof String ? (String) path : "");
            } else if ("vsUiChatSubmit".equals(method)) {
                Object json = getArgument.invoke(call, "json");
                port.chatSubmit(json instanceof String ? (String) json : "");
                answer = Boolean.TRUE;
            } else if ("vsUiChatOpened".equals(method)) {
                port.chatInputOpened();
                answer = Boolean.TRUE;
            } else if ("vsUiChatClosed".equals(method)) {
                port.chatInputClosed();
                answer = Boolean.TRUE;
            } else if ("vsUiChatSettings".equals(method)) {
                Object open = getArgument.invoke(call, "open");
                port.chatSettingsFromUi(Boolean.TRUE.equals(open));
                answer = Boolean.TRUE;
            } else if ("vsUiChatPrefs".equals(method)) {
                Object save = getArgument.invoke(call, "save");
                // A non-string save argument counts as absent, so the settings are only read and
                // returned.
                answer = port.chatPrefs(save instanceof String ? (String) save : null);
            } else {
                // Unknown methods are answered with success(null).
                answer = null;
            }
            // Each method above is answered through success by reflection. If anything before this
            // throws, the result is not answered here and false is returned.
            Class<?> cls = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
            cls.getMethod("success", Object.class).invoke(result, answer);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "[UIPORT] " + method + " failed", t);
            return false;
        }
    }

    private boolean tap(String id, boolean longPress) {
        int i = 0;
        // The linear search leaves i as the index shared by HUD_VIEWS, HUD_LONG and mHud. For
        // example, "hud_y" gives 2.
        for (; i < HUD_VIEWS.length; i++) if (HUD_VIEWS[i].equals(id)) break;
        if (i >= HUD_VIEWS.length) return false;
        // Falls back to a fresh lookup when the mirror has not resolved the view, such as before
        // startHudMirror ran.
        View v = mHud[i] != null ? mHud[i] : named(id);
        if (v == null) return false;
        // A long press is tried only for views flagged in HUD_LONG. If performLongClick reports it
        // unhandled, an ordinary click is performed instead.
        if (longPress && HUD_LONG[i] && v.performLongClick()) return true;
        v.performClick();
        return true;
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ vsUiAsset · streamed assets ]----------------------------------------------------------------------------
     *  Reads an app asset for Flutter: only under interfaces/ or Fonts/, no
     *  "..", at most 4 MiB. Returns null on a miss or any error.
     */
    private byte[] asset(String path) {
        // Rejects null, any path containing "..", and paths outside the two roots. For example,
        // "interfaces/../x" and "/interfaces/a" both give null.
        if (path == null || path.contains("..") || !(path.startsWith("interfaces/") || path.startsWith("Fonts/"))) return null;
        // available() only sizes the first buffer, at least 1024 bytes. Try-with-resources closes
        // both streams on every exit.
        try (InputStream in = mActivity.getAssets().open(path); ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, in.available()))) {
            byte[] buf = new byte[16384];
            int n;
            // read gives -1 at the end. The > 0 test also ends the loop on a zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                // The check follows each 16 KiB write, so reading stops as soon as more than
                // 4194304 bytes have arrived, and the partial data is discarded.
                if (out.size() > 4 * 1024 * 1024) return null; // size cap
            }
            return out.toByteArray();
        } catch (Throwable ignored) { return null; }
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Server chat ]--------------------------------------------------------------------------------------------
     *  Until the chat is decided the payloads are kept; they then go to
     *  Flutter (vsChatSync) or to the chat page.
     */

    private static final int CHAT_UNDECIDED = 0, CHAT_FLUTTER = 1, CHAT_WEB = 2;
    /** Decided once: Flutter when it answers vsChatHello, the chat page otherwise. */
    private volatile int mChat = CHAT_UNDECIDED;
    /**
     * Keeps at most one vsChatHello outstanding.
     */
    private boolean mChatHelloPending;
    /**
     * Bounds the kept log. For example, the 121st drawn payload evicts the oldest one.
     */
    private static final int CHAT_LOG_MAX = 120;
    /** The latest chat payloads, for whichever side ends up drawing the chat. */
    private final ArrayDeque<String> mChatLog = new ArrayDeque<>();

    /**
     * Called only after vsUiHello succeeded. A decided chat or a pending probe returns at once,
     * and a failed probe is not retried here.
     */
    private void chatHello() {
        if (mChat != CHAT_UNDECIDED || mChatHelloPending) return;
        mChatHelloPending = true;
        Map<String, Object> args = new HashMap<>();
        // Current chat settings from the overlay bridge go along. NO_BRIDGE or any non-string
        // result is sent as "".
        Object prefs = bridgeCall("getChatSettings", new Class<?>[0]);
        args.put("prefs", prefs instanceof String ? prefs : "");
        call("vsChatHello", args, r -> {
            mChatHelloPending = false;
            // The deadline may have decided for the page while this probe waited. That decision
            // stands.
            if (mChat != CHAT_UNDECIDED) return;
            // Any answer other than 1 decides for the chat page permanently.
            if (r != 1) {
                chatToWeb("vsChatHello " + r);
                return;
            }
            if (!indonesianText()) {
                chatToWeb("language");
                return;
            }
            mChat = CHAT_FLUTTER;
            // Cancels the deadline so it cannot override this decision later.
            mMain.removeCallbacks(mChatDecide);
            // Clearing this makes chatMirror report the current frame visibility on its first
            // pass.
            mChatShownSent = null;
            Log.i(TAG, "[CHAT] Flutter UI draws the chat (" + mChatLog.size() + " payloads kept meanwhile)");
            // The kept payloads first, later ones stream from takeChat().
            for (String payload : new ArrayList<>(mChatLog)) sendChat(payload);
            chatMirror();
        });
    }

    /** true = the old path does not get the payload. */
    private boolean takeChat(String payload, boolean replay) {
        // While the chat is undecided or Flutter draws it, payloads are kept. Only a replay or a
        // page decision leaves them to the old path at once.
        if (replay || mChat == CHAT_WEB) return false;
        // Open / close / settings panel commands are not kept.
        String type = chatType(payload);
        // For example, ON_MESSAGE is kept and forwarded, while ON_OPEN is only forwarded.
        boolean drawn = !"ON_OPEN".equals(type) && !"ON_CLOSE".equals(type)
                && !"openSettingsPanel".equals(type) && !"closeSettingsPanel".equals(type);
        // ON_CLEAR empties the log and is not kept itself, but Flutter still receives it below.
        if ("ON_CLEAR".equals(type)) mChatLog.clear();
        else if (drawn) {
            mChatLog.addLast(payload);
            while (mChatLog.size() > CHAT_LOG_MAX) mChatLog.removeFirst();
        }
        // While undecided, payloads are kept in the log and withheld from the old path (true is
        // returned); chatHello or chatToWeb delivers them later.
        if (mChat == CHAT_FLUTTER) {
            // A language change while Flutter draws hands the chat to the page. A drawn payload is
            // already in the log and goes with it. A panel command returns false, so the old path
            // handles it.
            if (!indonesianText()) { chatToWeb("language"); return drawn; }
            sendChat(payload);
        }
        return true;
    }

    private void sendChat(String payload) {
        // Each payload is its own call. Any answer other than 1 moves the chat to the page for
        // good.
        call("vsChatSync", payload, r -> { if (r != 1) chatToWeb("vsChatSync " + r); });
    }

    private static String chatType(String payload) {
        if (payload == null) return "";
        // Messages are recognised by prefix without parsing.
        if (payload.startsWith("{\"type\":\"ON_MESSAGE\"")) return "ON_MESSAGE";
        // Other payloads are parsed for "type". Unparseable ones give "" and count as drawn.
        try { return new JSONObject(payload.trim()).optString("type", ""); }
        catch (Throwable ignored) { return ""; }
    }

    /** One-way decision: the chat page draws the chat and gets the kept payloads. */
    private void chatToWeb(String why) {
        // Only the first call acts. Later ones, from any failing call or the deadline, return
        // here.
        if (mChat == CHAT_WEB) return;
        boolean wasFlutter = mChat == CHAT_FLUTTER;
        mChat = CHAT_WEB;
        mMain.removeCallbacks(mChatDecide);
        Log.w(TAG, "[CHAT] the chat page draws the chat (" + why + "), " + mChatLog.size() + " payloads given to it");
        // vsChatOff is sent only if Flutter was drawing the chat; its reply is ignored.
        if (wasFlutter) call("vsChatOff", null, r -> {});
        // An open Flutter input or settings panel is ended. Its flags clear, keyboard polling
        // stops, and focus goes back to the game surface.
        if (mChatTyping || mChatPanel) { mChatTyping = false; mChatPanel = false; mMain.removeCallbacks(mChatKeyboardPoll); chatGameFocus(); }
        View webChat = chatFrame();
        // A frame that is not visible gets its chat WebView created; otherwise the manager's
        // showOverlay is called for the chat.
        if (webChat != null && webChat.getVisibility() != View.VISIBLE) mMgr.getOrCreateWebView("chat");
        else mMgr.showOverlay("chat", false);
        // Kept payloads replay into the chat page in arrival order. The log is then emptied,
        // because later payloads reach the page on the old path once takeChat returns false.
        for (String buffered : mChatLog)
            mMgr.evaluateSafeJs("chat", "ViceSideChatSync", "ViceSideChatPush", buffered);
        mChatLog.clear();
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Chat frame visibility ]----------------------------------------------------------------------------------
     */

    private View mChatFrame;
    /**
     * Stays null until the first report, so the first mirror after Flutter takes the chat always
     * sends.
     */
    private Boolean mChatShownSent;

    private View chatFrame() {
        // Looked up lazily and cached. A null result is looked up again on the next call.
        if (mChatFrame == null) mChatFrame = named("framewebchat");
        return mChatFrame;
    }

    /** Runs every frame; tells Flutter whether the chat frame is shown, only
     *  when that changed. */
    private void chatMirror() {
        if (mChat != CHAT_FLUTTER) return;
        View frame = chatFrame();
        // A missing frame counts as shown.
        boolean shown = frame == null || frame.isShown();
        // The Boolean is unboxed for the comparison, so an unchanged visibility skips the call.
        if (mChatShownSent != null && mChatShownSent == shown) return;
        mChatShownSent = shown;
        // A failed answer also hands the chat to the page.
        call("vsChatVisible", shown, r -> { if (r != 1) chatToWeb("vsChatVisible " + r); });
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Chat input ]---------------------------------------------------------------------------------------------
     */

    private static final long CHAT_KEYBOARD_POLL_MS = 200;
    /** Smaller insets are not taken for a keyboard. */
    private static final float CHAT_KEYBOARD_MIN_FRACTION = 0.15f;

    /**
     * Deadline posted by start(). It acts only if chatHello has not decided yet.
     */
    private final Runnable mChatDecide = () -> {
        if (mChat == CHAT_UNDECIDED) chatToWeb("no Flutter chat after " + CHAT_DECIDE_MS + " ms");
    };

    private boolean mChatTyping, mChatPanel;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending poll.
     */
    private final Runnable mChatKeyboardPoll = this::chatKeyboardPoll;

    /** False only once the chat page draws the chat. */
    boolean chatDrawn() { return mChat != CHAT_WEB; }
    /** The Flutter chat input or settings panel is open. */
    boolean chatTypingNow() { return mChatTyping || mChatPanel; }
    /**
     * Lets other classes send a channel call through the same transport and Answer mapping.
     */
    void keyCall(String method, Object arg, Answer then) { call(method, arg, then); }
    /**
     * Current instance without creating one; null until get() has succeeded.
     */
    static FlutterUiPort peek() { return INST; }

    /** Answer to a channel call: 1 = true, 0 = false, -1 = anything else or failure. */
    interface Answer { void on(int result); }

    private final Rect mChatVisible = new Rect();
    private final int[] mChatHostLoc = new int[2];
    /**
     * -1 means nothing has been sent, so the first poll always sends, even a 0.
     */
    private int mChatKeyboardSent = -1;

    /** While typing, sends the height of the Flutter host covered by the keyboard. */
    private void chatKeyboardPoll() {
        // Stops rescheduling as soon as typing ends or the chat leaves Flutter.
        if (!mChatTyping || mChat != CHAT_FLUTTER) return;
        try {
            View host = mFlutterHost != null ? mFlutterHost : named("interfaces_frame");
            int inset = 0;
            if (host != null && host.getHeight() > 0) {
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mChatVisible);
                host.getLocationOnScreen(mChatHostLoc);
                // The covered height is the part of the host below the visible frame's bottom. For
                // example, host top 0, height 1080 and visible bottom 700 give 380.
                int covered = Math.max(0, mChatHostLoc[1] + host.getHeight() - mChatVisible.bottom);
                // The threshold is 15 % of host height. With 1080 that is 162 px, so a 380 px
                // cover is sent while 100 px counts as no keyboard and sends 0.
                if (covered >= host.getHeight() * CHAT_KEYBOARD_MIN_FRACTION) inset = covered;
            }
            if (inset != mChatKeyboardSent) {
                mChatKeyboardSent = inset;
                // Sent only when the value changed; the reply is ignored.
                call("vsChatKeyboard", inset, r -> {});
            }
        } catch (Throwable t) {
            Log.w(TAG, "[CHAT] keyboard size: " + t);
        }
        // Reschedules every 200 ms, also after an exception, until the guard above stops the
        // chain.
        mMain.postDelayed(mChatKeyboardPoll, CHAT_KEYBOARD_POLL_MS);
    }

    /** Gives the Android focus to the FlutterView. */
    private void chatFlutterFocus() {
        View host = mFlutterHost != null ? mFlutterHost : named("interfaces_frame");
        // The host's subtree is searched because the FlutterView sits somewhere below the frame.
        View flutter = findFlutterView(host, 0);
        if (flutter != null && !flutter.hasFocus()) {
            flutter.requestFocus();
        }
    }

    /** The io.flutter.embedding.android.FlutterView under the given view, at most 8 levels deep. */
    private static View findFlutterView(View v, int depth) {
        // The given view is depth 0. The search gives up below depth 8.
        if (v == null || depth > 8) return null;
        Class<?> c = v.getClass();
        // Matches by class name up the superclass chain, so subclasses count too and the Flutter
        // class is not needed at compile time.
        while (c != null && c != View.class) {
            if ("io.flutter.embedding.android.FlutterView".equals(c.getName())) return v;
            c = c.getSuperclass();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first over the children; the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findFlutterView(g.getChildAt(i), depth + 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Hides the keyboard and gives the focus back to the game surface. */
    private void chatGameFocus() {
        try {
            // A failure to hide the keyboard is ignored, so focus can still move.
            InputMethodManager imm = (InputMethodManager)
                    mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Throwable ignored) {}
        // Walks up from the activity's class looking for a field named mSurfaceView. The first
        // class declaring it ends the search, and any other reflection error gives up quietly.
        Class<?> c = mActivity.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField("mSurfaceView");
                f.setAccessible(true);
                Object surface = f.get(mActivity);
                // Focus moves only when the field holds a focusable View.
                if (surface instanceof View && ((View) surface).isFocusable()) ((View) surface).requestFocus();
                return;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            } catch (Throwable t) {
                return;
            }
        }
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Chat button and settings ]-------------------------------------------------------------------------------
     */

    void openChatInput() {
        if (mChat == CHAT_UNDECIDED) {
            Log.i(TAG, "[CHAT] chat button before the chat was decided: ignored");
            return;
        }
        // With the chat on the page, the button goes straight to the manager's input.
        if (mChat == CHAT_WEB) { mMgr.openChatInputFromButton(); return; }
        // In Flutter mode a failed open moves the chat to the page and opens the page input
        // instead, so the button press still opens an input.
        call("vsChatOpen", null, r -> {
            if (r == 1) return;
            chatToWeb("vsChatOpen " + r);
            mMgr.openChatInputFromButton();
        });
    }

    /** Flutter opened its chat input. */
    private void chatInputOpened() {
        // Ignored unless Flutter draws the chat.
        if (mChat != CHAT_FLUTTER) return;
        mChatTyping = true;
        mChatKeyboardSent = -1; // send the keyboard size again
        // Game keys are released through VsKeys before focus moves to the FlutterView.
        VsKeys.releaseGameKeys("chat opened");
        chatFlutterFocus();
        // Remove-then-post keeps a single poll chain even if the input reports opened twice.
        mMain.removeCallbacks(mChatKeyboardPoll);
        mMain.post(mChatKeyboardPoll);
    }

    /** Flutter closed its chat input. */
    private void chatInputClosed() {
        // Runs in any chat mode, so typing state and polling always stop.
        mChatTyping = false;
        mMain.removeCallbacks(mChatKeyboardPoll);
        // Flutter is told the keyboard is gone only if a non-zero height was reported.
        if (mChatKeyboardSent > 0) call("vsChatKeyboard", 0, r -> {});
        mChatKeyboardSent = -1;
        if (!mChatPanel) {
            // Focus returns on a later pass of the loop, and only if neither the input nor the
            // panel reopened in the meantime.
            mMain.post(() -> { if (!mChatTyping && !mChatPanel) chatGameFocus(); });
        }
        mMgr.onChatInputClosed();
    }

    /**
     * Ignored until the chat is decided.
     */
    void chatSettings(boolean opened) {
        if (mChat == CHAT_UNDECIDED) return;
        if (mChat == CHAT_WEB) {
            if (opened) mMgr.openChatSettingsOverlay();
            else mMgr.closeChatSettingsOverlay();
            return;
        }
        // The flag is set before the call, so chatTypingNow reflects the panel at once.
        mChatPanel = opened;
        if (opened) chatFlutterFocus(); else if (!mChatTyping) chatGameFocus();
        Map<String, Object> args = new HashMap<>();
        args.put("open", opened);
        call("vsChatSettings", args, r -> {
            if (r == 1) return;
            chatToWeb("vsChatSettings " + r);
            // On failure only an open request is forwarded to the page's settings overlay.
            if (opened) mMgr.openChatSettingsOverlay();
        });
    }

    private void chatSubmit(String json) {
        // Any bridge result other than NO_BRIDGE counts as handled, including null from a void
        // method.
        if (bridgeCall("chatSubmit", new Class<?>[]{String.class}, json) != NO_BRIDGE) return;
        // Without the bridge the message goes out as a command; plain text as /c.
        try {
            String content = new JSONObject(json).optString("message", "");
            if (!content.isEmpty()) {
                // For example, "hi" is sent as "/c hi" and "/me waves" as it is. An empty or
                // missing message sends nothing.
                RuntimeOverlayBridge.dispatchCommand(content.startsWith("/") ? content : "/c " + content);
            }
        } catch (Throwable ignored) {
        }
    }

    private void chatSettingsFromUi(boolean open) {
        bridgeCall(open ? "openChatSettings" : "closeChatSettings", new Class<?>[0]);
    }

    /** Returned by bridgeCall when there is no bridge or the call failed. */
    private static final Object NO_BRIDGE = new Object();

    /** Calls a method of the overlay bridge by reflection. */
    private Object bridgeCall(String method, Class<?>[] types, Object... args) {
        // A null bridge from the manager gives NO_BRIDGE without logging.
        Object bridge = mMgr.bridgeInstance();
        if (bridge == null) return NO_BRIDGE;
        try {
            // getMethod finds only public methods, with exactly these parameter types. For
            // example, chatSubmit must take one String.
            return bridge.getClass().getMethod(method, types).invoke(bridge, args);
        } catch (Throwable t) {
            Log.w(TAG, "[CHAT] bridge " + method + " failed", t);
            return NO_BRIDGE;
        }
    }

    /** Saves the given chat settings, if any, and returns the current ones. */
    private String chatPrefs(String stageJson) {
        // The save result is ignored. The settings are read back afterwards, or "" when the bridge
        // gives no string.
        if (stageJson != null) bridgeCall("saveChatSettings", new Class<?>[]{String.class}, stageJson);
        Object prefs = bridgeCall("getChatSettings", new Class<?>[0]);
        return prefs instanceof String ? (String) prefs : "";
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Transport ]----------------------------------------------------------------------------------------------
     *  The Flutter classes are reached by reflection only; the result is a
     *  MethodChannel.Result proxy.
     */
    private Class<?> mResultClass;
    private Method mInvoke;
    /**
     * null means unbound. call() binds lazily and clears the channel after any failure, so the
     * next call binds again.
     */
    private Object mChannel;

    /**
     * On a failure to bind or invoke, the Answer gets -1 at once. Otherwise it gets 1, 0 or -1
     * when Flutter replies through the Result proxy.
     */
    private void call(String method, Object args, Answer answer) {
        try {
            if (mChannel == null && !bindChannel()) {
                answer.on(-1);
                return;
            }
            // A fresh dynamic proxy per call implements MethodChannel.Result, so each reply
            // reaches its own Answer without compile-time Flutter types.
            Object result = Proxy.newProxyInstance(
                    mResultClass.getClassLoader(), new Class<?>[]{mResultClass},
                    (proxy, m, a) -> {
                        String name = m.getName();
                        Class<?> owner = m.getDeclaringClass();
                        // Object methods get identity semantics and a fixed string, so the proxy
                        // can be hashed, compared and logged safely.
                        if (owner == Object.class) {
                            if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                            if ("equals".equals(name)) return a != null && a.length == 1 && proxy == a[0];
                            return "FlutterUiPort.Result";
                        }
                        // success(true) = 1, success(false) = 0; any other success,
                        // error or notImplemented = -1.
                        int r = "success".equals(name) ? (Boolean.TRUE.equals(a != null && a.length > 0 ? a[0] : null) ? 1 : Boolean.FALSE.equals(a != null && a.length > 0 ? a[0] : null) ? 0 : -1) : -1;
                        // An Answer that throws is logged rather than thrown back into Flutter's
                        // reply handling.
                        try {
                            answer.on(r);
                        } catch (Throwable t) {
                            Log.w(TAG, "[UIPORT] answer to " + method, t);
                        }
                        return null;
                    });
            // Calls invokeMethod(method, args, result). Callers pass null, a String, an Integer, a
            // Boolean or a Map as args.
            mInvoke.invoke(mChannel, method, args, result);
        } catch (Throwable t) {
            // Drop the channel so the next call binds it again.
            Log.w(TAG, "[UIPORT] " + method + " failed: " + t);
            mChannel = null;
            answer.on(-1);
        }
    }

    private boolean bindChannel() throws Exception {
        // The engine sits in a private field somewhere up the activity's class hierarchy.
        Object engine = null;
        // A field that exists but holds null keeps the search going up the hierarchy. Other
        // reflection errors propagate to call(), which answers -1.
        for (Class<?> c = mActivity.getClass(); c != null && engine == null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("flutterEngine");
                f.setAccessible(true);
                engine = f.get(mActivity);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // No engine yet, so call() answers -1 and a later call tries again.
        if (engine == null) return false;

        // Reaches the engine's binary messenger through public getters, all by reflection.
        Object dartExecutor = engine.getClass().getMethod("getDartExecutor").invoke(engine);
        Object messenger = dartExecutor.getClass().getMethod("getBinaryMessenger").invoke(dartExecutor);
        Class<?> channelCls = Class.forName("io.flutter.plugin.common.MethodChannel");
        Class<?> messengerCls = Class.forName("io.flutter.plugin.common.BinaryMessenger");
        mResultClass = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
        mInvoke = channelCls.getMethod("invokeMethod", String.class, Object.class, mResultClass);
        // mResultClass and mInvoke are set before mChannel, so a non-null channel always comes
        // with both.
        mChannel = channelCls.getConstructor(messengerCls, String.class).newInstance(messenger, "style.com/game");
        return true;
    }

    //     \-----------------------------------------------------------------------------------------------------------

    /** .--[ Toast sounds ]---------------------------------------------------------------------------------------------
     *  Notification sounds synthesized in code, one static AudioTrack per
     *  sound, built on first use.
     */
    static final class Ding {
        /**
         * Sample rate for both synthesis and playback; tone lengths are counted in samples at this
         * rate.
         */
        private static final int RATE = 22050;
        private static final AudioTrack[] TRACKS = new AudioTrack[4]; // 1,2,3 (0 unused)
        /**
         * Time of the last accepted play, shared by all sounds.
         */
        private static long sLastMs;

        /** Plays the notification sound the config asks for, unless it is disabled. */
        static void playForConfig(String cfg) {
            // Defaults are sound enabled and sound 1; a short or unparseable config keeps them.
            boolean enabled = true;
            int soundId = 1;
            try {
                // A config under 5 characters after trimming counts as absent, for example "{}".
                if (cfg != null && cfg.trim().length() >= 5) {
                    JSONObject root = new JSONObject(cfg);
                    JSONObject notification = root.optJSONObject("notification");
                    JSONObject medo = root.optJSONObject("medo");
                    // A config without a notification object but with themeColor is read in its
                    // flat form.
                    if (notification == null && root.has("themeColor")) {
                        // Flat config: the settings sit at the top level.
                        soundId = root.optInt("soundId", 1);
                        enabled = root.optBoolean("soundEnabled", true);
                    } else {
                        // In the nested form, medo.soundEnabled sets the default and
                        // notification.soundEnabled overrides it when present. For example, medo
                        // false with notification true still plays.
                        enabled = medo == null || medo.optBoolean("soundEnabled", true);
                        if (notification != null) {
                            soundId = notification.optInt("soundId", 1);
                            if (notification.has("soundEnabled"))
                                enabled = notification.optBoolean("soundEnabled", true);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            // soundId below 1 plays sound 1.
            if (enabled) play(soundId > 0 ? soundId : 1);
        }

        /** Sounds 1 and 2, anything else plays 3. Calls within 120 ms of the last are dropped. */
        static void play(int soundId) {
            // Uptime clock. A call within 120 ms of the last accepted one is dropped, whatever its
            // id.
            long now = SystemClock.uptimeMillis();
            if (now - sLastMs < 120) return;
            sLastMs = now;
            // For example, 2 plays track 2, while 0 or 7 plays track 3.
            int idx = (soundId >= 1 && soundId <= 2) ? soundId : 3;
            try {
                AudioTrack track = TRACKS[idx];
                // On first use the tone is synthesized and written into a static-mode track sized
                // to the samples at 2 bytes each. The track is then kept for reuse.
                if (track == null) {
                    short[] pcm = tone(idx);
                    track = new AudioTrack(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_GAME)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build(),
                            new AudioFormat.Builder()
                                    .setSampleRate(RATE)
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                    .build(),
                            pcm.length * 2,
                            AudioTrack.MODE_STATIC,
                            android.media.AudioManager.AUDIO_SESSION_ID_GENERATE);
                    track.write(pcm, 0, pcm.length);
                    TRACKS[idx] = track;
                } else {
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        track.stop(); // required before reloadStaticData
                    }
                    // Rewinds the static buffer so play starts again from the first sample.
                    track.reloadStaticData();
                }
                track.play();
            } catch (Throwable t) {
                Log.w(TAG, "[UIPORT] toast sound: " + t);
            }
        }

        private static short[] tone(int soundId) {
            // Parameters per id. Ids other than 1 and 2 use the third set.
            double dur = soundId == 1 ? 0.35 : soundId == 2 ? 0.20 : 0.30;
            double f0 = soundId == 1 ? 880.0 : soundId == 2 ? 520.0 : 440.0;
            double f1 = soundId == 1 ? 1760.0 : soundId == 2 ? 740.0 : 330.0;
            double sweep = soundId == 1 ? 0.12 : soundId == 2 ? 0.08 : 0.15;
            double amp = soundId == 1 ? 0.30 : soundId == 2 ? 0.25 : 0.28;
            // For example, sound 1 lasts 0.35 s, so 22050 × 0.35 = 7717.5 truncates to 7717
            // samples.
            int n = (int) (RATE * dur);
            short[] out = new short[n];
            double phase = 0;
            for (int i = 0; i < n; i++) {
                double t = i / (double) RATE;
                // Exponential sweep from f0 to f1 during the first sweep seconds, then constant.
                // Sound 1 rises from 880 to 1760 Hz in 0.12 s; sound 3 falls from 440 to 330 Hz in
                // 0.15 s.
                double f = t < sweep ? f0 * Math.pow(f1 / f0, t / sweep) : f1;
                // The envelope falls from amp at t = 0 to 0.001 at t = dur.
                double env = amp * Math.pow(0.001 / amp, t / dur); // exponential decay
                // Phase accumulates per sample, so the waveform stays continuous while the
                // frequency changes.
                phase += 2 * Math.PI * f / RATE;
                double s;
                if (soundId == 2) {
                    // Triangle from the phase fraction u in 0 to 1, with 0 giving 0, 0.25 giving
                    // 1, 0.75 giving -1 and 1 back to 0.
                    double u = (phase / (2 * Math.PI)) % 1;
                    s = u < 0.25 ? u * 4 : u < 0.75 ? 2 - u * 4 : u * 4 - 4; // triangle
                } else {
                    s = Math.sin(phase);
                }
                // Scaled to 16-bit. Peaks stay below amp × 32767, about 9830 for sound 1.
                out[i] = (short) Math.round(s * env * Short.MAX_VALUE);
            }
            return out;
        }
    }
}
