package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import com.wellalin.online.launcher.vice.FlutterUiHost;
import com.wellalin.online.launcher.vice.LobbyVideo;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * Manages the CEF overlays, server dialogs and the runtime loading curtain.
 */
public final class CefOverlayManager {
    private static volatile CefOverlayManager sInstance;

    /** Set while the native Dialog renders a fallback, so showGenericDialog
     *  declines and the native dialog is shown as-is. */
    private static volatile boolean sNativeDialogFallback = false;

    /** True between an automatic PIN answer and the next server dialog. */
    private static volatile boolean sPinAutofillPending;
    /**
     * Equals -2^62, so the first check of nowPin - sLastPinAutofill cannot overflow and always
     * exceeds the 120000 ms throttle. Long.MIN_VALUE here would overflow the subtraction.
     */
    private static volatile long sLastPinAutofill = -4611686018427387904L;
    private static volatile int sPinAutofillDialogId = -1;

    private final Activity mActivity;
    private final Handler mMainHandler;
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();

    // Snapshot deliveries queued until their page reports ready.
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();

    // Id of the generic dialog currently waiting for an answer.
    private volatile int genericDialogResponseWireId = -1;
    private final Runnable mReapplyButtonPositions = this::reapplyButtonPositions;

    private volatile String mLastDialogPageScript;
    private FrameLayout mHudActionEditorOverlay = null;

    /**
     * Cold-boot runtime loading curtain drawn by Flutter. The HTML curtain
     * below is kept as a fallback for when Flutter is unavailable or fails.
     */
    private FlutterUiHost.Curtain mFlutterCurtain;
    /** True once the Flutter curtain could not be brought up this session —
     * the HTML curtain is used for the rest of it. */
    private boolean mFlutterCurtainFailed;
    private WebView mRuntimeLoading;
    private FrameLayout mRuntimeLoadingRoot;
    private LobbyVideo mRuntimeLoadingVideo;
    private boolean mRuntimeLoadingDone;
    private String mRuntimeLoadingJson;
    private Object mBridgeInstance;

    // HUD buttons whose saved positions are reapplied after layout changes.
    private static final String[] SAVED_BUTTON_VIEWS = {
            "open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f", "hud_handsup",
            "vehicle_lock_butt", "hud_weapon_switch", "hud_radio_mic", "hud_point"
    };

    /**
     * Adds an invisible map button over the radar and a waypoint canvas above it.
     */
    private void installRadarMapButton() {
        int rootId = mActivity.getResources().getIdentifier("main_fl_root", "id", mActivity.getPackageName());
        int framesId = mActivity.getResources().getIdentifier("interfaces_frame", "id", mActivity.getPackageName());
        ViewGroup root = rootId != 0 ? (ViewGroup) mActivity.findViewById(rootId) : null;
        if (root == null) return;

        View mapButton = new View(mActivity);
        mapButton.setContentDescription("Peta");
        mapButton.setOnClickListener(v -> toggleMapPanel());
        View radarAnchor = framesId != 0 ? root.findViewById(framesId) : null;
        int target = radarAnchor != null ? root.indexOfChild(radarAnchor) + 1 : 1;
        // The index is clamped to the child count, since addView throws for an index past the end.
        // Without the anchor, the button goes in at index 1.
        root.addView(mapButton, Math.min(target, root.getChildCount()), new FrameLayout.LayoutParams(1, 1));
        Runnable position = () -> {
            // All geometry scales with root height. For height 1080: size = round(244.08) = 244,
            // leftMargin = round(131.76) - 122 = 10, topMargin = round(143.64) - 122 = 22. The
            // button is centred at (0.122h, 0.133h), and its size is twice the 0.113 radius given
            // to the waypoint canvas.
            int height = root.getHeight(); if (height <= 0) return; float h = height; int size = Math.round(h * 0.226f);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size);
            p.leftMargin = Math.round(h * 0.122f) - size / 2; p.topMargin = Math.round(h * 0.133f) - size / 2;
            mapButton.setLayoutParams(p);
        };
        root.post(position);
        // Only a height change moves the button, because every dimension derives from height.
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, oR, ob) -> { if (b - t != ob - ot) root.post(position); });
        // Waypoint canvas inserted right after the map button.
        WaypointHudView waypointHud = new WaypointHudView(mActivity);
        // These must match the centre and radius used for the map button at 91-93, or the
        // waypoints drift off the radar.
        waypointHud.setRadarCircle(0.122f, 0.133f, 0.113f);
        // Inserting at the map button's index + 1 keeps the waypoint canvas drawn directly above
        // the button.
        int waypointIndex = Math.min(root.indexOfChild(mapButton) + 1, root.getChildCount());
        root.addView(waypointHud, waypointIndex, new FrameLayout.LayoutParams(-1, -1));
    }

    private void installButtonLayoutWatchers() {
        View.OnLayoutChangeListener l = (v, left, top, right, bottom,
                ol, ot, oR, ob) -> {
            // Callbacks that leave the bounds unchanged are ignored.
            if (left != ol || top != ot || right != oR || bottom != ob) {
                // Removing before posting collapses a burst of layout changes into one reapply,
                // 120 ms after the last one.
                mMainHandler.removeCallbacks(mReapplyButtonPositions);
                mMainHandler.postDelayed(mReapplyButtonPositions, 120L);
            }
        };
        for (String name : SAVED_BUTTON_VIEWS) {
            int id = mActivity.getResources().getIdentifier(
                    name, "id", mActivity.getPackageName());
            View button = id != 0 ? mActivity.findViewById(id) : null;
            if (button != null) button.addOnLayoutChangeListener(l);
        }
        applyActionButtonPositions();
    }
    private void reapplyButtonPositions() {
        // Saved positions are not reapplied while the HUD action editor overlay is open.
        if (mHudActionEditorOverlay == null) applyActionButtonPositions();
    }

    public boolean isRuntimeLoadingVideoActive() {
        // The field is read once, so the null check and isStopped() see the same object.
        LobbyVideo video = mRuntimeLoadingVideo;
        return mRuntimeLoading != null && video != null && !video.isStopped();
    }

    /** True while the loader curtain is covering the game — either the
     * Flutter curtain (primary) or the HTML fallback page. */
    private boolean isRuntimeLoadingUp() {
        return mRuntimeLoading != null || (mFlutterCurtain != null && mFlutterCurtain.isUp());
    }

    /**
     * Bring up the Flutter curtain. Returns false when Flutter is unusable for
     * this session, letting the HTML fallback show. If Flutter fails later,
     * the HTML curtain takes over with the last loading state.
     */
    private boolean showFlutterCurtain() {
        if (mFlutterCurtainFailed) return false;
        // On a later failure the Flutter reference is cleared first. showRuntimeLoading returns
        // early while mFlutterCurtain is non-null, and mFlutterCurtainFailed makes it skip Flutter
        // and build the HTML page.
        mFlutterCurtain = FlutterUiHost.Curtain.start(mActivity, reason -> {
            mFlutterCurtain = null;
            mFlutterCurtainFailed = true;
            Log.w("CefOverlayManager", "[LOADER] curtain: html (flutter " + reason + ")");
            if (!mRuntimeLoadingDone) {
                // Carry the last state over to the HTML curtain.
                String snapshot = mRuntimeLoadingJson;
                // showRuntimeLoading posts its own watchdog, so the old one is dropped to leave a
                // single 150 s timer running.
                mMainHandler.removeCallbacks(mRuntimeLoadingWatchdog);
                showRuntimeLoading();
                if (snapshot != null && mRuntimeLoading != null) {
                    mRuntimeLoadingJson = snapshot;
                    pushRuntimeLoading();
                }
            }
        }, 6000L);
        if (mFlutterCurtain == null) {
            // Sticky to HTML for the session; do not re-attempt.
            mFlutterCurtainFailed = true;
            Log.i("CefOverlayManager", "[LOADER] curtain: html (flutter curtain unavailable)");
            return false;
        }
        // Same default state the HTML curtain starts in.
        setRuntimeLoadingState("connecting", 12, "Menghubungkan ke server Side City...");
        // 150000 ms = 2.5 minutes before the watchdog hides the curtain.
        mMainHandler.postDelayed(mRuntimeLoadingWatchdog, 150000L);
        return true;
    }

    private void showRuntimeLoading() {
        // Once loading is done the curtain is never shown again this session. It is also never
        // stacked on an existing one.
        if (mRuntimeLoading != null || mFlutterCurtain != null || mRuntimeLoadingDone) return;
        if (showFlutterCurtain()) return;
        ViewGroup decor = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (decor == null) return;
        try {
            // Own root holding the lobby video behind the loading page.
            FrameLayout root = new FrameLayout(mActivity);
            root.setBackgroundColor(Color.BLACK);
            // A clickable root consumes touches so they do not reach the game views underneath.
            root.setClickable(true);
            mRuntimeLoadingVideo = LobbyVideo.attach(mActivity, root);
            WebView wv = new WebView(mActivity);
            // The page is transparent only when a lobby video is attached behind it.
            wv.setBackgroundColor(mRuntimeLoadingVideo != null ? Color.TRANSPARENT : Color.BLACK);
            WebSettings s = wv.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            s.setAllowFileAccess(true);
            s.setAllowFileAccessFromFileURLs(true);
            s.setMediaPlaybackRequiresUserGesture(false);
            s.setTextZoom(100);
            if (mBridgeInstance != null) {
                // The same bridge is exposed under both names. Both are removed before destroy()
                // in hideRuntimeLoading.
                wv.addJavascriptInterface(mBridgeInstance, "Android");
                wv.addJavascriptInterface(mBridgeInstance, "AndroidInterface");
            }
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    pushRuntimeLoading();
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // State is cleared only if the dead view is still the current curtain.
                    if (view == mRuntimeLoading) {
                        mRuntimeLoading = null;
                        mRuntimeLoadingDone = true;
                    }
                    if (mRuntimeLoadingVideo != null) mRuntimeLoadingVideo.stop(0);
                    if (mRuntimeLoadingRoot != null && mRuntimeLoadingRoot.getParent() != null) {
                        ((ViewGroup) mRuntimeLoadingRoot.getParent()).removeView(mRuntimeLoadingRoot);
                    }
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) parent.removeView(view);
                    view.destroy();
                    return true; // keep the app alive; only the overlay closes
                }
            });
            root.addView(wv, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            decor.addView(root, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mRuntimeLoadingRoot = root;
            mRuntimeLoading = wv;
            // The push made here can land before the page has loaded. onPageFinished pushes the
            // same state again.
            setRuntimeLoadingState("connecting", 12, "Menghubungkan ke server Side City...");
            wv.loadUrl("file:///android_asset/interfaces/loading/index.html?boot=update");
            // Take the curtain down if loading never signals completion.
            mMainHandler.postDelayed(mRuntimeLoadingWatchdog,
                    150000L);
        } catch (Throwable t) {
            Log.e("CefOverlayManager", "[LOADER] runtime loading curtain failed", t);
            // On failure the curtain is marked done, so it is not retried.
            mRuntimeLoading = null;
            mRuntimeLoadingDone = true;
        }
    }
    private final Runnable mRuntimeLoadingWatchdog = () -> hideRuntimeLoading("watchdog");

    private String mRuntimeLoadingPhase = "";

    private void setRuntimeLoadingState(String phase, int percent, String statusText) {
        mRuntimeLoadingPhase = phase;
        try {
            JSONObject state = new JSONObject();
            state.put("world", true); state.put("phase", phase); state.put("percent", percent);
            state.put("statusText", statusText); state.put("etaSeconds", -1);
            state.put("skippable", true);
            mRuntimeLoadingJson = state.toString();
        } catch (Throwable ignored) {}
        pushRuntimeLoading();
    }

    private void pushRuntimeLoading() {
        // While both curtains exist, both receive the state.
        if (mFlutterCurtain != null && mRuntimeLoadingJson != null) mFlutterCurtain.push(mRuntimeLoadingJson);
        if (mRuntimeLoading != null && mRuntimeLoadingJson != null) {
            mRuntimeLoading.evaluateJavascript(
                    "window.ViceSideLoadingSync&&window.ViceSideLoadingSync("
                            + mRuntimeLoadingJson + ");", null);
        }
    }

    /** Fade the loading curtain out; safe from any thread. */
    public void hideRuntimeLoading(String reason) {
        // All work is posted to the main handler. mRuntimeLoadingDone is set first so no later
        // call brings the curtain back.
        mMainHandler.post(() -> {
            SessionLog.mark(3);
            mRuntimeLoadingDone = true;
            mMainHandler.removeCallbacks(mRuntimeLoadingWatchdog);
            if (mFlutterCurtain != null) {
                mFlutterCurtain.hide();
                mFlutterCurtain = null;
                Log.w("CefOverlayManager", "[LOADER] runtime loading hidden: " + reason + " (flutter)");
            }
            WebView loading = mRuntimeLoading;
            if (loading == null) return;
            // Fields are cleared before the fade starts, so a repeated call returns at the null
            // check instead of starting a second fade. The video fade uses the same 600 ms as the
            // view fade.
            mRuntimeLoading = null; FrameLayout rootToRemove = mRuntimeLoadingRoot; mRuntimeLoadingRoot = null; if (mRuntimeLoadingVideo != null) mRuntimeLoadingVideo.stop(600); Log.w("CefOverlayManager", "[LOADER] runtime loading hidden: " + reason);
            (rootToRemove != null ? rootToRemove : loading).animate().alpha(0f).setDuration(600).withEndAction(() -> {
                if (rootToRemove != null && rootToRemove.getParent() != null) ((ViewGroup) rootToRemove.getParent()).removeView(rootToRemove);
                ViewGroup parent = (ViewGroup) loading.getParent();
                if (parent != null) parent.removeView(loading);
                loading.removeJavascriptInterface("Android");
                loading.removeJavascriptInterface("AndroidInterface");
                loading.destroy();
            }).start();
        });
    }

    /**
     * Show a server dialog through the CEF UI. If the UI does not take it in
     * time, the dialog page (or, for 32700, the native dialog) is used.
     * Only ids below 20000 and 32700 are handled; returns false otherwise.
     */
    public static boolean showGenericDialog(int wireId, int style, String caption,
                                            String text, String button1, String button2) {
        CefOverlayManager mgr = sInstance;
        // Only ids 0..19999 and 32700 are taken. sNativeDialogFallback is true only inside
        // showNativeDialog's call to Dialog.show, so that call is declined here.
        if (mgr == null || sNativeDialogFallback || wireId < 0
                || (wireId >= 20000 && wireId != 32700)) {
            return false;
        }
        final String payload;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", wireId);
            obj.put("style", style);
            // Null strings are sent as "".
            obj.put("title", caption == null ? "" : caption);
            obj.put("text", text == null ? "" : text);
            obj.put("positive", button1 == null ? "" : button1);
            obj.put("negative", button2 == null ? "" : button2);
            payload = obj.toString();
        } catch (Throwable t) {
            return false;
        }
        // Set before posting, so getGenericDialogResponseWireId reports the pending dialog
        // immediately.
        mgr.genericDialogResponseWireId = wireId;
        mgr.mMainHandler.post(() -> {
            mgr.hideRadialOverlay();
            mgr.hideOverlay("toggle");
            // A fallback is armed in case the UI does not answer in time.
            final AtomicBoolean claimed = new AtomicBoolean(false);
            final Runnable shownFallback = () -> {
                if (!claimed.compareAndSet(false, true)) return;
                if (wireId == 32700) {
                    showNativeDialog(wireId, style, caption, text, button1, button2);
                } else {
                    mgr.showGenericDialogPage(wireId, style, caption, text, button1, button2, payload);
                }
            };
            mgr.mMainHandler.postDelayed(shownFallback, 1500L);
            mgr.invokeUi("vsDialog", payload, shown -> {
                if (Boolean.TRUE.equals(shown)) {
                    if (!claimed.compareAndSet(false, true)) {
                        // The fallback already ran; close the late UI dialog.
                        Log.w("CefOverlayManager", "[CEF][DIALOG] vsui answered late, page kept id=" + wireId);
                        mgr.invokeUi("vsDialogClose", null, ignored -> { });
                        return;
                    }
                    mgr.mMainHandler.removeCallbacks(shownFallback);
                    mgr.hideOverlay("dialog");
                    Log.i("CefOverlayManager", "[CEF][DIALOG] shown id=" + wireId + " style=" + style + " (vsui)");
                } else {
                    // A negative answer cancels the timer and runs the fallback at once. claimed
                    // still keeps it from running twice.
                    mgr.mMainHandler.removeCallbacks(shownFallback);
                    shownFallback.run();
                }
            });
        });
        return true;
    }

    private void showGenericDialogPage(int wireId, int style, String caption, String text,
                                       String button1, String button2, String payload) {
        // The overlay is shown first and hidden again below if no view can be configured.
        showOverlay("dialog", true);

        String script =
                "(function(){var d=window.ViceSideDialog;"
                        + "if(!d||typeof d.show!=='function')return false;"
                        + "d.show(" + JSONObject.quote(payload) + ");return true;})();";
        WebView view = ensureOverlayConfigured("dialog");
        if (view == null) {
            Log.w("CefOverlayManager", "[CEF][DIALOG] page unavailable, native dialog id=" + wireId);
            hideOverlay("dialog");
            showNativeDialog(wireId, style, caption, text, button1, button2);
            return;
        }

        mLastDialogPageScript = script;
        Runnable futureAction = () -> deliverSnapshot("dialog", view, script, 0);
        // The script runs at once if the dialog page is ready. Otherwise it is queued until the
        // page reports ready.
        if (Boolean.TRUE.equals(mPageReady.get("dialog"))) {
            futureAction.run();
        } else {
            mPendingSnapshots.putOrdered("dialog", futureAction);
        }
        Log.i("CefOverlayManager", "[CEF][DIALOG] shown id=" + wireId + " style=" + style);
    }

    /** Answers the server dialog from the UI and clears the pending id. */
    private void answerGenericDialogFromUi(int wireId, int button, int listItem, String inputText) {
        hideOverlay("dialog");
        // The pending id is cleared only if it still matches, so an answer to an older dialog
        // leaves a newer pending id in place.
        if (genericDialogResponseWireId == wireId) genericDialogResponseWireId = -1;
        Log.i("CefOverlayManager", "[CEF][DIALOG] vsui answer id=" + wireId + " btn=" + button
                + " item=" + listItem + " inputLen=" + (inputText == null ? 0 : inputText.length()));
        sendBridgeDialogResponse(wireId, button, listItem, inputText == null ? "" : inputText);
    }

    // UI-packet dedup: log each (ui,packet) pair at most 5 times.
    private static final java.util.Map<String, Integer> sUiPacketSeen = new java.util.concurrent.ConcurrentHashMap<>();

    /** Logs an incoming native UI packet; never consumes it. */
    public static boolean onNativeUiPacket(int uiId, int packetId, String payload) {
        String key = uiId + ":" + packetId;
        Integer seen = sUiPacketSeen.get(key);
        if (seen == null || seen < 5) {
            // Keys look like "3:12". Payloads longer than 300 characters are logged truncated.
            sUiPacketSeen.put(key, seen != null ? seen + 1 : 1);
            if (payload == null) payload = "";
            Log.i("CefOverlayManager", "[UIPKT] ui=" + uiId + " packet=" + packetId + " len=" + payload.length()
                    + " " + (payload.length() > 300 ? payload.substring(0, 300) : payload));
        }
        // Always false, so the packet is still handled normally.
        return false;
    }

    /** Fallback renderer for server dialogs the CEF overlay does not handle. */
    private static void showNativeDialog(int wireId, int style, String caption,
                                         String text, String button1, String button2) {
        try {
            Class<?> dialogCls = Class.forName("com.wellalin.online.gui.dialogs.Dialog");
            Object instance = dialogCls.getMethod("getInstance").invoke(null);
            if (instance == null) return;
            // The finally block resets the flag even when Dialog.show throws.
            sNativeDialogFallback = true;
            try {
                dialogCls.getMethod("show", int.class, int.class, String.class, String.class, String.class, String.class)
                        .invoke(instance, wireId, style, caption, text, button1, button2);
            } finally {
                sNativeDialogFallback = false;
            }
        } catch (Throwable t) {
            Log.e("CefOverlayManager", "[CEF][DIALOG] native fallback failed", t);
        }
    }

    /**
     * Called for every native server dialog. The login PIN dialog is answered
     * with the PIN saved in the home lobby; any other dialog goes through
     * {@link #onServerDialog}.
     *
     * @return true when this method consumed the dialog, false to render normally.
     */
    public static boolean onNativeDialog(int dialogId, int style, String body) {
        CefOverlayManager mgr = sInstance;
        if (mgr == null) return false;
        // {RRGGBB} colour tags are stripped before matching, e.g. "{FFFFFF}PIN akun" becomes "PIN
        // akun". A null body becomes "".
        String plain = body == null ? "" : body.replaceAll("\\{[0-9A-Fa-f]{6}\\}", "");
        // Locale.ROOT keeps the lowercasing independent of the device language.
        if (style == 3 && plain.toLowerCase(Locale.ROOT).contains("pin akun")) {
            String pin = ViceLobbyActivity.getLoginPin(mgr.mActivity);
            long nowPin = SystemClock.uptimeMillis();
            // An empty saved PIN is never sent. A PIN prompt within 120 s of the last autofill is
            // left to the player, so the same PIN is not re-sent in a loop.
            if (pin.length() > 0 && nowPin - sLastPinAutofill > 120000L) {
                sLastPinAutofill = nowPin;
                sPinAutofillDialogId = dialogId;
                sPinAutofillPending = true;
                // Only the loader text advances.
                mgr.mMainHandler.post(() ->
                        mgr.setRuntimeLoadingState("joining", 55, "Masuk ke akun..."));
                mgr.mMainHandler.postDelayed(() -> {
                    mgr.sendBridgeDialogResponse(dialogId, 1, -1, pin);
                    Log.w("CefOverlayManager", "[AUTH] login PIN filled in from the home lobby (dialog " + dialogId + ")");
                }, 400L);
                // Consumed: the native dialog is not shown and onServerDialog is not called for
                // it.
                return true;
            }
        }
        // Not auto-filled; let onServerDialog decide about the curtain.
        onServerDialog(dialogId);
        return false;
    }

    /** Shows the completed state briefly, then hides the curtain. */
    private void finishRuntimeLoading() {
        mMainHandler.post(() -> {
            // If the curtain is already down, nothing happens.
            if (!isRuntimeLoadingUp()) return;
            setRuntimeLoadingState("complete", 100, "Selamat datang di Side City!");
            // The completed state stays visible for 1500 ms before the fade.
            mMainHandler.postDelayed(() -> hideRuntimeLoading("spawned"), 1500L);
        });
    }

    /**
     * Advances or takes down the loading curtain when the server shows a
     * dialog. Known background dialogs leave it up.
     */
    public static void onServerDialog(int dialogId) {
        CefOverlayManager mgr = sInstance;
        if (mgr == null) return;
        mgr.mMainHandler.post(() -> {
            if (!mgr.isRuntimeLoadingUp()) return;
            if (dialogId == 20260) {
                mgr.setRuntimeLoadingState("joining", 45, "Memverifikasi akun...");
            } else if (dialogId == 20040) {
                mgr.setRuntimeLoadingState("streaming", 75, "Memuat kota...");
            } else if (dialogId == sPinAutofillDialogId && sPinAutofillPending
                    && SystemClock.uptimeMillis() - sLastPinAutofill < 5000L) {
                // The PIN prompt just answered automatically; keep the curtain up.
                sPinAutofillPending = false;
                Log.w("CefOverlayManager", "[LOADER] PIN dialog " + dialogId + " answered automatically, loading continues");
            } else if (dialogId < 20000 || dialogId > 20260 || !isBackgroundDialog(dialogId)) {
                mgr.hideRuntimeLoading("server ui " + dialogId);
            }
        });
    }

    /** Dialog ids that do not take down the loading curtain. */
    private static boolean isBackgroundDialog(int dialogId) {
        switch (dialogId) {
            case 20000: case 20002: case 20003: case 20011: case 20012: case 20013:
            case 20020: case 20050: case 20060: case 20112: case 20113: case 20130:
            case 20160: case 20170: case 20190: case 20230: case 20253:
                return true;
            default:
                return false;
        }
    }

    /**
     * The connection is gone: stop push-to-talk and take the loading curtain
     * down so the player is not left behind it.
     */
    public static void onConnectionLost() {
        // Push-to-talk is stopped even when no manager instance exists.
        VoicePtt.forceStop("connection lost");

        CefOverlayManager mgr = sInstance;
        if (mgr == null) return;
        mgr.mMainHandler.post(() -> {
            if (mgr.isRuntimeLoadingUp()) {
                mgr.hideRuntimeLoading("connection lost");
            }
        });
    }

    /** Shows a reconnect status on the curtain while it is still connecting. */
    public static void onNetRetry(String phase) {
        CefOverlayManager mgr = sInstance;
        if (mgr == null || phase == null) return;
        mgr.mMainHandler.post(() -> {
            // The retry text replaces only the "connecting" phase, so a later phase is never
            // rolled back to it.
            if (!mgr.mRuntimeLoadingDone && mgr.isRuntimeLoadingUp()
                    && "connecting".equals(mgr.mRuntimeLoadingPhase)) {
                mgr.setRuntimeLoadingState("connecting", 12, phase);
            }
        });
    }

    public void setBridgeInstance(Object bridge) {
        mBridgeInstance = bridge;
    }

    Object bridgeInstance() {
        return mBridgeInstance;
    }

    public int getGenericDialogResponseWireId() {
        return genericDialogResponseWireId;
    }

    public void setGenericDialogResponseWireId(int wireId) {
        genericDialogResponseWireId = wireId;
    }

}
