package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;
import com.wellalin.online.gui.editobject.EditObject;
import com.wellalin.online.gui.keybinds.KeybindsMenu;
import com.wellalin.online.gui.view.TouchThroughWebView;
import com.wellalin.online.launcher.vice.LobbyVideo;
import com.meldarex.mobile.game.WebViewSlotRecovery;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CefOverlayManager {

    private static volatile CefOverlayManager sInstance;

    private final Activity  mActivity;
    private final NativeActionInput mActionInput;
    private final Handler   mMainHandler;

    public WebView getWebView(String name) {
        // Slot keys are lower case, so lookups are case-insensitive; a null name throws.
        return mWebViews.get(name.toLowerCase());
    }

    /** Слоты, которые trim памяти никогда не освобождает. */
    private static final java.util.Set<String> TRIM_KEEP = new java.util.HashSet<>(java.util.Arrays.asList("chat", "hud", "textui", "youtube", "youtubefullscreen"));

    // Слоты, которые создаются заново при следующей синхронизации / открытии.
    private static final java.util.Set<String> CREATE_ON_SYNC = new java.util.HashSet<>(java.util.Arrays.asList("phone", "inventory"));
    // Слоты, потерявшие renderer: имя → был ли слот видим.
    private final java.util.Map<String, Boolean> mRendererLostSlots = new java.util.LinkedHashMap<>();
    private final java.util.ArrayDeque<Long> mRendererRecoveries = new java.util.ArrayDeque<>();
    private boolean mRendererRecoveryPosted;
    /* true — восстановление отложено до возврата в foreground. */
    private boolean mRendererRecoveryOnResume;

    private WebView        mRuntimeLoading;
    private LobbyVideo     mRuntimeLoadingVideo;
    private boolean mWebViewsPaused;
    private boolean mWebViewTimersPaused;
    private ComponentCallbacks2 mTrimCallbacks;

    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mConfiguredState = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mSlotModal = new ConcurrentHashMap<>();

    private ViewTreeObserver.OnPreDrawListener mPhoneShownWatch;
    private boolean mPhoneWasShown;
    private VsMusicMini mVsMini;

    // ── NATIVE HUD GATE ──────────────────────────
    // Пока gate закрыт, игровые кнопки из GATED_HUD_VIEWS скрыты.
    private ViewTreeObserver.OnGlobalLayoutListener mHudGateListener;
    /**
     * Written inside main-thread posts; volatile so other threads see the current gate state.
     */
    private volatile boolean mHudGateClosed;
    /** Кнопки, скрытые gate'ом; при открытии они снова становятся видимыми. */
    private final java.util.Set<android.view.View> mGatedViews = new java.util.HashSet<>();
    /** Watchdog: открывает gate через 120 с, даже если его никто не открыл. */
    private final Runnable mHudGateWatchdog = () -> openHudGate("watchdog");

    public static void init(Activity activity) {
        // Double-checked locking relies on sInstance being volatile. Only the first activity
        // passed in is ever used; later calls are ignored.
        if (sInstance == null) {
            synchronized (CefOverlayManager.class) {
                if (sInstance == null) {
                    sInstance = new CefOverlayManager(activity);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static CefOverlayManager getInstance() { return sInstance; }

    public CefOverlayManager(Activity activity) {
        mActivity    = activity;
        mActionInput = new NativeActionInput(activity);
        mMainHandler = new Handler(Looper.getMainLooper());

        // Bridge создаётся через reflection; при ошибке остаётся null.
        try {
            Class<?> bridgeCls = Class.forName("com.wellalin.online.gui.bridge.RuntimeOverlayBridge");
            // If construction fails, mBridgeInstance stays null and callers such as
            // openPhoneFromMini fall back to showPhoneOverlay.
            mBridgeInstance = bridgeCls.getConstructor(Activity.class).newInstance(activity);
        } catch (Throwable ignored) {}

        registerSlots();
        resolveResourceIds();
        initImmediateOverlays();
        bindNativeUiControls();

        // These posts run on the main looper after the constructor returns, in the order posted.
        mMainHandler.post(this::showRuntimeLoading);
        mMainHandler.postDelayed(this::installButtonLayoutWatchers, 800);
        mMainHandler.post(this::installRadarMapButton);

        // Не показываем игровые кнопки, пока gate не открыт.
        mMainHandler.post(this::closeHudGate);
        installLifecycleHooks();
        SessionLog.start(mActivity);
        VoicePtt.install(mActivity);
        KeybindsMenu.install(mActivity);
        try {
            EditObject.install(mActivity);
        } catch (Throwable t) {
            android.util.Log.w("CefOverlayManager", "[EDITOBJ] editor not installed", t);
        }
        mMainHandler.post(() -> FlutterUiPort.get(this, mActivity).start());
    }

    private Object mBridgeInstance;

    public void vsMusicMini(String command) {
        mMainHandler.post(() -> {
            if (mVsMini == null) {
                mVsMini = new VsMusicMini(mActivity, this);
            }
            mVsMini.command(command);
        });
    }

    /**
     * Returns false when there is no phone slot or evaluation throws; in both cases the callback
     * is never invoked.
     */
    boolean vsMiniPhoneJs(String script, ValueCallback<String> callback) {
        WebView view = mWebViews.get("phone");
        if (view == null) {
            return false;
        }
        try {
            view.evaluateJavascript(script, callback);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    void openPhoneFromMini() {
        Object bridge = this.mBridgeInstance;
        if (bridge instanceof RuntimeOverlayBridge) {
            ((RuntimeOverlayBridge) bridge).openPhone();
        } else {
            showPhoneOverlay();
        }
    }

    private void pauseVsMusic() {
        WebView view = mWebViews.get("phone");
        if (view == null) {
            return;
        }
        try {
            view.evaluateJavascript("try{window.VSMusic&&window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal();}catch(e){}",
                    null);
        } catch (Throwable ignored) {}
    }

    private void watchPhoneShown() {
        // Installed at most once; on failure the field is reset so a later call can try again.
        if (mPhoneShownWatch != null) {
            return;
        }
        mPhoneShownWatch = () -> {
            WebView view = mWebViews.get("phone");
            boolean shown = view != null && view.isShown();
            // Pauses music when the phone stops being shown while its own visibility is still
            // VISIBLE, meaning it was hidden through an ancestor rather than directly.
            if (mPhoneWasShown && !shown && view.getVisibility() == View.VISIBLE) {
                pauseVsMusic();
            }
            mPhoneWasShown = shown;
            // Returning true lets the frame draw; this listener only observes.
            return true;
        };
        try {
            mActivity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(mPhoneShownWatch);
        } catch (Throwable e) {
            mPhoneShownWatch = null;
            Log.w("CefOverlayManager", "[VSMUSIC] phone visibility watch not installed", e);
        }
    }

    /** Ссылка из телефона → URL медиа-сервиса, или null, если хост не поддерживается. */
    static String phoneLinkToMedia(Uri uri) {
        // A null host becomes "", which matches no supported host and returns null.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String encodedPath;
        if (uri.getEncodedPath() != null && !uri.getEncodedPath().isEmpty()) {
            encodedPath = uri.getEncodedPath();
        } else {
            // An empty path is treated as "/".
            encodedPath = "/";
        }
        String pathAndQuery = encodedPath + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        if (host.equals("youtu.be")) {
            String videoId = encodedPath.replace("/", "");
            return VsMusicSource.isVideoId(videoId) ? "https://www.youtube.com/watch?v=" + videoId : "https://www.youtube.com/";
        }
        if (!host.equals("youtube.com") && !host.equals("www.youtube.com") && !host.equals("m.youtube.com")
                && !host.equals("music.youtube.com")) {
            if (!host.equals("www.tiktok.com") && !host.equals("open.spotify.com")) {
                return null;
            }
            // TikTok and Spotify links keep their own host, path and query; any other host returns
            // null.
            return "https://" + host + pathAndQuery;
        }
        return "https://www.youtube.com" + pathAndQuery;
    }

    private void installLifecycleHooks() {
        try {
            mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    // Only this manager's activity pauses and resumes the overlays.
                    if (activity == mActivity) {
                        pauseWebViewsForBackground();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity == mActivity) {
                        resumeWebViewsFromBackground();
                    } else if (mWebViewTimersPaused) {
                        // Таймеры WebView общие для процесса: другой Activity тоже нуждается в них.
                        setWebViewTimers(true);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity != mActivity) {
                        return;
                    }
                    // Cleanup runs once, when the owning activity is destroyed, and unregisters
                    // both callback sets.
                    if (mVsMini != null) {
                        mVsMini.close(false);
                    }
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (mTrimCallbacks != null) {
                        activity.getApplication().unregisterComponentCallbacks(mTrimCallbacks);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            });
        } catch (Throwable e) {
            Log.w("CefOverlayManager", "[LIFECYCLE] hooks not installed", e);
        }
        try {
            mTrimCallbacks = new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    // Только уровни RUNNING_LOW / RUNNING_CRITICAL, пока приложение на переднем плане.
                    if (level >= 10 && level < 20 && !mWebViewsPaused) {
                        mMainHandler.post(() -> trimHiddenWebViews(level));
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration configuration) {}

                @Override
                public void onLowMemory() {}
            };
            mActivity.getApplication().registerComponentCallbacks(mTrimCallbacks);
        } catch (Throwable e) {
            mTrimCallbacks = null;
            Log.w("CefOverlayManager", "[MEM] trim callback not installed", e);
        }
    }

    /**
     * A view counts as shown only when it is VISIBLE and its container is not GONE. An INVISIBLE
     * container, a container id of 0 or a missing container all count as shown.
     */
    private boolean isSlotShown(SlotConfig config, WebView view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        View container = config.containerId != 0 ? mActivity.findViewById(config.containerId) : null;
        return container == null || container.getVisibility() != View.GONE;
    }

    private void noteRendererLoss(SlotConfig config, boolean visible) {
        String key = config.name.toLowerCase();
        // YouTube slots are never recovered after a renderer loss.
        if ("youtube".equals(key) || "youtubefullscreen".equals(key)) {
            return;
        }
        // Only immediate or visible slots are queued for recovery. Hidden CREATE_ON_SYNC slots are
        // only logged, and other hidden slots are dropped and wait for their next show.
        if (config.immediate || visible) {
            mRendererLostSlots.put(config.name, visible);
        } else if (CREATE_ON_SYNC.contains(key)) {
            Log.w("CefOverlayManager",
                    "[CEF] slot " + config.name + " lost hidden: rebuilt from scratch on its next sync / open");
        }
        // The flag collapses several losses within the same second into one delayed recovery pass.
        if (!mRendererRecoveryPosted && !mRendererLostSlots.isEmpty()) {
            mRendererRecoveryPosted = true;
            mMainHandler.postDelayed(this::recoverAfterRendererLoss, 1000L);
        }
    }

    private void recoverAfterRendererLoss() {
        // Cleared first so a loss noted after this point can post a new pass.
        mRendererRecoveryPosted = false;
        if (mRendererLostSlots.isEmpty()) {
            return;
        }
        // A finishing activity gets no recovery, and its pending slots are discarded.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            mRendererLostSlots.clear();
            return;
        }
        // The lost slots stay in the map; resumeWebViewsFromBackground posts the pass again once
        // the app is back in front.
        if (mWebViewsPaused) {
            mRendererRecoveryOnResume = true;
            Log.w("CefOverlayManager",
                    "[CEF] renderer lost in the background: slots " + mRendererLostSlots.keySet()
                    + " come back in front");
            return;
        }
        // Не больше трёх восстановлений за минуту.
        long now = SystemClock.elapsedRealtime();
        // Sliding one-minute window: timestamps older than 60 s are dropped before counting.
        // Example: recoveries at 0 s, 20 s and 50 s block a loss handled at 55 s, but at 61 s the
        // first is dropped (61 - 0 > 60) and recovery goes ahead.
        while (!mRendererRecoveries.isEmpty() && now - mRendererRecoveries.peekFirst() > 60000L) {
            mRendererRecoveries.pollFirst();
        }
        if (mRendererRecoveries.size() >= 3) {
            Log.e("CefOverlayManager",
                    "[CEF] renderer lost " + mRendererRecoveries.size() + "x in a minute: no recovery of "
                    + mRendererLostSlots.keySet() + " (they come back on their next show / sync)");
            mRendererLostSlots.clear();
            return;
        }
        mRendererRecoveries.addLast(now);
        // Entries are copied and the map cleared before recreating, so losses noted while this
        // loop runs go into a fresh round instead of disturbing this iteration.
        List<Map.Entry<String, Boolean>> lost = new ArrayList<>(mRendererLostSlots.entrySet());
        mRendererLostSlots.clear();
        for (Map.Entry<String, Boolean> entry : lost) {
            String slotName = entry.getKey();
            String key = slotName.toLowerCase();
            boolean wasVisible = entry.getValue();
            // A show or sync during the 1 s delay may already have rebuilt the slot; recreating it
            // again would replace that view.
            if (mWebViews.containsKey(key)) {
                Log.i("CefOverlayManager", "[CEF] slot " + slotName + " already back after renderer loss (show / sync)");
                continue;
            }
            WebView view = ensureOverlayConfigured(slotName);
            if (view == null) {
                Log.e("CefOverlayManager", "[CEF] slot " + slotName + " could not be recreated after renderer loss");
                continue;
            }
            // Touch is given back only to a slot that was visible and modal; a hidden or non-modal
            // slot comes back touch-through.
            boolean modal = Boolean.TRUE.equals(mSlotModal.get(key));
            if (view instanceof TouchThroughWebView) {
                ((TouchThroughWebView) view).setInteractive(wasVisible && modal);
            }
            String restored = "no payload";
            // The dialog replays its last page script only if it was visible; every other slot
            // replays its last payload even when hidden.
            if ("dialog".equals(key)) {
                String dialogScript = this.mLastDialogPageScript;
                if (dialogScript != null && wasVisible) {
                    mPendingSnapshots.putOrdered(key, () -> deliverSnapshot(key, view, dialogScript, 0));
                    restored = "last dialog";
                }
            } else {
                String payload = mLastPayloads.get(key);
                if (payload != null) {
                    mPendingSnapshots.putOrdered(key, () -> dispatchPayloadToSlot(slotName, payload));
                    restored = "last payload " + payload.length() + " chars";
                }
            }
            if ("phone".equals(key)) {
                if (wasVisible) {
                    mPendingSnapshots.putOrdered(key, () -> showOverlay("phone", modal));
                }
                Log.w("CefOverlayManager",
                        "[CEF] phone page state rebuilt from scratch after renderer loss (" + restored + ")");
            }
            Log.w("CefOverlayManager",
                    "[CEF] slot " + slotName + " recreated after renderer loss (visible=" + wasVisible + ", " + restored
                    + ")");
        }
    }

    private void trimHiddenWebViews(int level) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        StringBuilder freedNames = new StringBuilder();
        int freed = 0;
        // Iterates over a copy because entries are removed inside the loop.
        for (Map.Entry<String, WebView> entry : new ArrayList<>(mWebViews.entrySet())) {
            String key = entry.getKey();
            WebView view = entry.getValue();
            SlotConfig config = mSlotConfigs.get(key);
            // A slot is freed only if it has a config, is not immediate, is not rebuilt on sync,
            // is not in TRIM_KEEP and is not currently shown. Views without a config are always
            // kept.
            if (config != null && !config.immediate && !CREATE_ON_SYNC.contains(key) && !TRIM_KEEP.contains(key)
                    && !isSlotShown(config, view)) {
                // Every per-slot map drops the key, so no ready flag or queued snapshot refers to
                // the released view.
                mWebViews.remove(key);
                mConfiguredState.remove(key);
                mPageReady.remove(key);
                mPendingSnapshots.remove(key);
                try {
                    view.removeJavascriptInterface("Android");
                    view.removeJavascriptInterface("AndroidInterface");
                } catch (Throwable ignored) {}
                WebViewSlotRecovery.releaseFailedView(view);
                freed++;
                freedNames.append(freedNames.length() == 0 ? "" : ",").append(config.name);
            }
        }
        // Кеш WebView общий для процесса: достаточно очистить его через любой оставшийся view.
        Iterator<WebView> remaining = mWebViews.values().iterator();
        // If every view was freed, the shared cache is not cleared this time.
        if (remaining.hasNext()) {
            WebView view = remaining.next();
            try {
                view.clearCache(false);
            } catch (Throwable ignored) {}
        }
        Log.w("CefOverlayManager",
                "[MEM] trim level=" + level + ": freed " + freed + " hidden WebViews [" + freedNames + "], kept "
                + mWebViews.keySet());
    }

    private void pauseWebViewsForBackground() {
        // Repeated stop callbacks pause only once.
        if (mWebViewsPaused) {
            return;
        }
        mWebViewsPaused = true;
        pauseVsMusic();
        if (mVsMini != null) {
            mVsMini.onBackground();
        }
        CreatorMusic.onBackground();
        TvPlayer.onBackground();
        SpeakerAudio.onBackground();
        int paused = 0;
        for (WebView view : mWebViews.values()) {
            try {
                view.onPause();
                paused++;
            } catch (Throwable ignored) {}
        }
        if (mRuntimeLoading != null) {
            try {
                mRuntimeLoading.onPause();
            } catch (Throwable ignored) {}
        }
        if (mRuntimeLoadingVideo != null && !mRuntimeLoadingVideo.isStopped()) {
            mRuntimeLoadingVideo.pause();
        }
        setWebViewTimers(false);
        Log.i("CefOverlayManager", "[LIFECYCLE] background: " + paused + " WebViews paused");
    }

    /** Таймеры WebView глобальны, поэтому хватает любого view; если его нет, создаётся временный. */
    private void setWebViewTimers(boolean resume) {
        // Any slot view will do; the loading view is the fallback.
        Iterator<WebView> iterator = mWebViews.values().iterator();
        WebView view = iterator.hasNext() ? iterator.next() : null;
        if (view == null) {
            view = mRuntimeLoading;
        }
        boolean temporary = false;
        // A throwaway view is created only for resuming. Pausing with no view does nothing, and
        // the flag stays as it was.
        if (view == null && resume) {
            try {
                view = new WebView(mActivity);
                temporary = true;
            } catch (Throwable ignored) {}
        }
        if (view == null) {
            return;
        }
        try {
            if (resume) {
                view.resumeTimers();
            } else {
                view.pauseTimers();
            }
            // The flag changes only if the call succeeded, so a failed pause is not later resumed.
            mWebViewTimersPaused = !resume;
        } catch (Throwable ignored) {}
        if (temporary) {
            try {
                view.destroy();
            } catch (Throwable ignored) {}
        }
    }

    private void resumeWebViewsFromBackground() {
        // Timers are resumed even when the views were not marked paused, because another activity
        // may have paused them.
        if (mWebViewTimersPaused) {
            setWebViewTimers(true);
        }
        if (mVsMini != null) {
            mVsMini.onForeground();
        }
        CreatorMusic.onForeground();
        SpeakerAudio.onForeground();
        TvPlayer.onForeground();
        // Per-view onResume runs only after a matching background pause.
        if (!mWebViewsPaused) {
            return;
        }
        mWebViewsPaused = false;
        for (WebView view : mWebViews.values()) {
            try {
                view.onResume();
            } catch (Throwable ignored) {}
        }
        if (mRuntimeLoading != null) {
            try {
                mRuntimeLoading.onResume();
            } catch (Throwable ignored) {}
        }
        if (mRuntimeLoadingVideo != null && !mRuntimeLoadingVideo.isStopped()) {
            mRuntimeLoadingVideo.resume();
        }
        Log.i("CefOverlayManager", "[LIFECYCLE] foreground: WebViews resumed");
        // Runs the renderer recovery that was deferred while in background, unless a pass is
        // already posted.
        if (mRendererRecoveryOnResume && !mRendererRecoveryPosted) {
            mRendererRecoveryOnResume = false;
            mRendererRecoveryPosted = true;
            mMainHandler.postDelayed(this::recoverAfterRendererLoss, 1000L);
        }
    }

    private volatile String mLastDialogPageScript;

    private final java.util.Map<String, String> mLastPayloads     = new ConcurrentHashMap<>();
    private final java.util.Map<String, Boolean> mPageReady         = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();

    public static class SlotConfig {
        public final String  name;
        public final String  containerName;
        public final String  placeholderName;
        public final String  assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;

        public final int initialScale;
        public int containerId    = 0;
        public int placeholderId  = 0;

        public SlotConfig(String name, String container, String placeholder, String asset, boolean touchThrough,
                   boolean immediate, boolean opaque, int initialScale) {
            this.name            = name;
            this.containerName   = container;
            this.placeholderName = placeholder;
            this.assetPath       = asset;
            this.touchThrough    = touchThrough;
            this.immediate       = immediate;
            this.opaque          = opaque;
            this.initialScale    = initialScale;
        }
    }

    private boolean mWasHandTouchVisibleBeforeEditor = false;

    private static final String[] GATED_HUD_VIEWS = {
        "open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f",
        "hud_handsup", "hud_point", "vehicle_lock_butt",
        "hud_weapon_switch", "hud_radio_mic", "hud_action_touch_container",
    };


    // ─────────────────────────────────────────────
    //  NATIVE HUD GATE — controlled buttons
    // ─────────────────────────────────────────────

    /** Скрывает (INVISIBLE) видимые кнопки из GATED_HUD_VIEWS и запоминает их. */
    private void hideGatedViews() {
        for (String name : GATED_HUD_VIEWS) {
            // Ids are looked up by name on every call; names with no id are skipped.
            int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
            View v = id != 0 ? mActivity.findViewById(id) : null;
            // Only buttons that are VISIBLE now are recorded, so buttons hidden for other reasons
            // stay hidden when the gate opens.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.INVISIBLE);
                mGatedViews.add(v);
            }
        }
    }

    private void closeHudGate() {
        android.view.View decor = mActivity.getWindow().getDecorView();
        mHudGateClosed = true;
        hideGatedViews();
        if (mHudGateListener == null) {
            // The layout listener re-hides the buttons on every layout pass while the gate is
            // closed, because other code may make them visible again.
            mHudGateListener = () -> {
                if (mHudGateClosed) hideGatedViews();
            };
            decor.getViewTreeObserver().addOnGlobalLayoutListener(mHudGateListener);
        }
        // Each close restarts the 120 s watchdog from zero.
        mMainHandler.removeCallbacks(mHudGateWatchdog);
        mMainHandler.postDelayed(mHudGateWatchdog, 120_000);
    }

    private void openHudGate(String reason) {
        mMainHandler.post(() -> {
            // Opening is idempotent; a second open does nothing.
            if (!mHudGateClosed) return;
            mHudGateClosed = false;
            mMainHandler.removeCallbacks(mHudGateWatchdog);
            if (mHudGateListener != null) {
                mActivity.getWindow().getDecorView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(mHudGateListener);
                mHudGateListener = null;
            }
            for (android.view.View v : mGatedViews) {
                // Only buttons still INVISIBLE are shown again; ones made GONE in the meantime are
                // left alone.
                if (v.getVisibility() == android.view.View.INVISIBLE) v.setVisibility(android.view.View.VISIBLE);
            }
            mGatedViews.clear();
            applyActionButtonPositions();
            android.util.Log.i("CefOverlayManager", "[HUD] native buttons shown: " + reason);
        });
    }

}
