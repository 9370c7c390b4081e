/*
 * Manages a set of named WebView overlays laid over an Android activity, plus the native HUD
 * buttons and an on-screen editor for their positions. The constructor registers the slot configs
 * and resolves their layout ids. The first ensureOverlayConfigured call for a slot swaps its
 * placeholder view for a real WebView, applies settings and clients, and loads the page; immediate
 * slots get this right after construction. Dialog ids 20000–20260 are posted to the main thread,
 * where processDialogOnUiThread stores each slot's last payload, shows or hides overlays and runs
 * a JavaScript call from buildSafeJsCall; stored payloads are replayed when a page finishes
 * loading. Native buttons either send action codes through three paths in sendActionButtonSafely
 * or send text commands through the bridge class by reflection, and button positions are kept as
 * percentages in two SharedPreferences files.
 */
package com.wellalin.online.gui.cef;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalin.online.gui.manager.InventorySyncAssembler;
import com.wellalin.online.gui.view.TouchThroughWebView;
import com.meldarex.mobile.game.WebViewSlotRecovery;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Single instance created through init and read through getInstance. Most view work is posted to
 * mMainHandler, so many public methods can be called from any thread, but createLazyWebView,
 * triggerActionHandTouch and the editor preview helpers touch views directly and expect the main
 * thread.
 */
public final class CefOverlayManager {

    private static final String TAG = "CefOverlayManager";
    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CefOverlayManager sInstance;

    /**
     * Describes one overlay slot: where its WebView goes in the layout, which asset page it loads
     * and how it is drawn. The name is also the key in mSlotConfigs, lowercased there.
     */
    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        /**
         * True makes createLazyWebView build a TouchThroughWebView instead of a plain WebView,
         * which is what showOverlay, the chat methods and the HUD settings methods need for their
         * setInteractive and modal calls.
         */
        public final boolean touchThrough;
        /**
         * Immediate slots are configured and shown, non-interactive, by initImmediateOverlays
         * right after construction; the others wait for their first ensureOverlayConfigured call.
         */
        public final boolean immediate;
        /**
         * Opaque slots get a black native background with no layer type, and onPageFinished paints
         * the page root black; the others stay nearly transparent so the game shows through.
         */
        public final boolean opaque;
        /**
         * Percentage passed to WebView.setInitialScale in ensureOverlayConfigured; the hud slot
         * uses 130 and every other slot 100.
         */
        public final int initialScale;

        /**
         * Both ids are filled once by resolveResourceIds from the string names and stay 0 when the
         * layout has no such id; show and hide then skip the container, and createLazyWebView
         * refuses a slot whose placeholderId is 0.
         */
        public int containerId = 0;
        public int placeholderId = 0;

        public SlotConfig(String name, String containerName, String placeholderName, String assetPath, boolean touchThrough, boolean immediate, boolean opaque, int initialScale) {
            this.name = name;
            this.containerName = containerName;
            this.placeholderName = placeholderName;
            this.assetPath = assetPath;
            this.touchThrough = touchThrough;
            this.immediate = immediate;
            this.opaque = opaque;
            this.initialScale = initialScale;
        }
    }

    private final Activity mActivity;
    private final Handler mMainHandler;
    private Object mBridgeInstance;

    /**
     * Insertion order is kept so initImmediateOverlays and hideAllOverlays walk the slots in
     * registration order. Keys are lowercased names such as "clothesshop" and "weaponwheel". The
     * map is written only during construction and read afterwards.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    /**
     * Live WebViews by lowercased slot name. onRenderProcessGone removes the entry, so the next
     * ensureOverlayConfigured builds a new view for that slot.
     */
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    /**
     * True once settings, clients and the page load have been applied to the slot's current
     * WebView; cleared together with mWebViews when its render process goes away.
     */
    private final Map<String, Boolean> mConfiguredState = new ConcurrentHashMap<>();
    /**
     * Last payload per slot, used by onPageFinished to replay state after a reload. Keys are
     * written with the exact case of config.name (for example "clothesShop") because
     * onPageFinished reads them back through config.name.
     */
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
    /**
     * Collects the chunked payloads of dialog 20003 into inventory snapshots; dialog 20002 resets
     * it. The phone assembler plays the same role for 20013 and 20011.
     */
    private final InventorySyncAssembler mInventoryAssembler = InventorySyncAssembler.createInventoryAssembler();
    private final InventorySyncAssembler inventorySyncAssembler = mInventoryAssembler;
    private final InventorySyncAssembler mPhoneAssembler = InventorySyncAssembler.createPhoneAssembler();
    private final InventorySyncAssembler phoneSyncAssembler = mPhoneAssembler;

    /**
     * Action codes passed unchanged to nativeTriggerAction and the activity's onClickButton;
     * sendActionButtonSafely also maps five of them to Android key codes for synthetic key events.
     */
    public static final int KEY_YES = 1;
    public static final int KEY_SECONDARY_ATTACK = 2;
    public static final int KEY_HORN = 3;
    public static final int KEY_CTRL_BACK = 13;
    public static final int KEY_NO = 14;
    public static final int KEY_ENTER_PASSENGER = 15;

    /**
     * Prefixes of the keys "<action>_x" and "<action>_y" that hold button positions as percentages
     * in ACTION_BUTTON_PREFS. ACTION_H is paired with the view hud_f in the editor and in
     * applyActionButtonPositions.
     */
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_RADIAL = "radial";
    public static final String ACTION_Y = "y";
    public static final String ACTION_H = "h";
    public static final String ACTION_HANDSUP = "handsup";
    public static final String ACTION_VEH_LOCK = "veh_lock";
    public static final String ACTION_HAND_TOUCH = "hand_touch";
    public static final String ACTION_WEAPON_SWITCH = "weapon_switch";
    public static final String ACTION_RADIO_MIC = "radio_mic";
    public static final String ACTION_POINT = "point";

    /**
     * ACTION_BUTTON_PREFS holds button positions, size_percent and opacity_percent;
     * HUD_RENDER_PREFS holds hand_position_x, hand_position_y, hand_scale and hand_color for the
     * hand touch button.
     */
    public static final String ACTION_BUTTON_PREFS = "action_button_layout";
    public static final String HUD_RENDER_PREFS = "hud_render_settings";

    /**
     * Has no Java body. sendActionButtonSafely wraps the call in a catch of Throwable, so a
     * missing native implementation is only logged and the other two delivery paths still run.
     */
    public static native void nativeTriggerAction(int action);
    /**
     * -1 means no generic dialog is active. handleCustomDialog records most incoming ids here, and
     * the close cases 20002, 20011, 20082, 20122, 20142 and 20152 put it back to -1. Volatile
     * because it is written on the caller's thread and on the main thread.
     */
    private volatile int genericDialogResponseWireId = -1;

    /**
     * Lookup only; it never creates a view. The name is lowercased first, so "weaponWheel" finds
     * the "weaponwheel" entry. A null type throws.
     */
    public WebView getWebView(String type) {
        return mWebViews.get(type.toLowerCase());
    }

    /**
     * Order matters: the slots must be registered before resolveResourceIds fills their ids. The
     * immediate overlays and the native button bindings are posted to the main looper, so they run
     * after the constructor returns, and the views they look up must be in the activity by then.
     */
    public CefOverlayManager(Activity mActivity) {
        this.mActivity = mActivity;
        this.mMainHandler = new Handler(Looper.getMainLooper());
        try {
            // The bridge class is loaded by name. If it is missing or its constructor fails,
            // mBridgeInstance stays null and ensureOverlayConfigured adds no JavaScript interface,
            // unless setBridgeInstance supplies one before a slot is configured.
            Class<?> bridgeClass = Class.forName("com.wellalin.online.gui.bridge.RuntimeOverlayBridge");
            mBridgeInstance = bridgeClass.getConstructor(Activity.class).newInstance(mActivity);
        } catch (Throwable ignored) {}
        registerSlots();
        resolveResourceIds();
        initImmediateOverlays();
        bindNativeUiControls();
    }

    /**
     * Double-checked creation: once an instance exists, later calls with another activity are
     * ignored, and the first activity stays in use.
     */
    public static void init(Activity activity) {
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
    public static CefOverlayManager getInstance() {
        return sInstance;
    }

    /**
     * Affects only slots configured after this call, because ensureOverlayConfigured adds the
     * JavaScript interfaces once per WebView and returns early on later calls.
     */
    public void setBridgeInstance(Object bridge) {
        this.mBridgeInstance = bridge;
    }

    public int getGenericDialogResponseWireId() {
        return genericDialogResponseWireId;
    }

    public void setGenericDialogResponseWireId(int id) {
        this.genericDialogResponseWireId = id;
    }

    /**
     * Registration order is also the iteration order. hud, textui, chat and uikit are the
     * immediate slots; notify, phone and mapMini pass touches through but load lazily; admin and
     * the two youtube slots are opaque.
     */
    private void registerSlots() {
        addSlot(new SlotConfig("hud", "framewebhud", "webhud", "interfaces/hud/index.html", true, true, false, 130));
        addSlot(new SlotConfig("textui", "framewebtextui", "webtextui", "interfaces/textui/index.html", true, true, false, 100));
        addSlot(new SlotConfig("chat", "framewebchat", "webchat", "interfaces/chat/index.html", true, true, false, 100));
        addSlot(new SlotConfig("uikit", "framewebuikit", "webuikit", "interfaces/uikit/index.html", true, true, false, 100));
        addSlot(new SlotConfig("notify", "framewebnotify", "webnotify", "interfaces/notify/index.html", true, false, false, 100));

        // Lazy slots
        addSlot(new SlotConfig("phone", "framewebcell", "webcell", "interfaces/alpha_phone/index.html", true, false, false, 100));
        addSlot(new SlotConfig("inventory", "framewebacess", "webInventory", "interfaces/inventario/index.html", false, false, false, 100));
        addSlot(new SlotConfig("radial", "framewebradial", "webradial", "interfaces/radial/index.html", false, false, false, 100));
        addSlot(new SlotConfig("atm", "framewebatm", "webatm", "interfaces/atm/index.html", false, false, false, 100));
        addSlot(new SlotConfig("garage", "framewebgarage", "webgarage", "interfaces/garage/index.html", false, false, false, 100));
        addSlot(new SlotConfig("radio", "framewebradio", "webradio", "interfaces/radio/index.html", false, false, false, 100));
        addSlot(new SlotConfig("knock", "framewebknock", "webknock", "interfaces/knock/index.html", false, false, false, 100));
        addSlot(new SlotConfig("clothesShop", "framewebclothesshop", "webclothesshop", "interfaces/clothesshop/index.html", false, false, false, 100));
        addSlot(new SlotConfig("toggle", "framewebtoggle", "webtoggle", "interfaces/toggle/index.html", false, false, false, 100));
        addSlot(new SlotConfig("emote", "framewebemote", "webemote", "interfaces/emote/index.html", false, false, false, 100));
        addSlot(new SlotConfig("charselect", "framewebcharselect", "webcharselect", "interfaces/charselect/index.html", false, false, false, 100));
        addSlot(new SlotConfig("vending", "framewebvending", "webvending", "interfaces/vendingmachine/index.html", false, false, false, 100));
        addSlot(new SlotConfig("house", "framewebhouse", "webhouse", "interfaces/house/index.html", false, false, false, 100));
        addSlot(new SlotConfig("menu", "framewebmenu", "webmenu", "interfaces/menu/index.html", false, false, false, 100));
        addSlot(new SlotConfig("admin", "framewebadmin", "webadmin", "interfaces/admin/index.html", false, false, true, 100));
        addSlot(new SlotConfig("wardrobe", "framewebwardrobe", "webwardrobe", "interfaces/wardrobe/index.html", false, false, false, 100));
        addSlot(new SlotConfig("scoreboard", "framewebscoreboard", "webscoreboard", "interfaces/scoreboard/index.html", false, false, false, 100));
        addSlot(new SlotConfig("map", "framewebmap", "webmap", "interfaces/map/index.html", false, false, false, 100));

        // Slots para Mapa Web Mini y Weapon Wheel
        addSlot(new SlotConfig("mapMini", "framewebminimap", "webminimap", "interfaces/map/mini.html", true, false, false, 100));
        addSlot(new SlotConfig("weaponWheel", "framewebweaponwheel", "webweaponwheel", "interfaces/weapon_wheel/index.html", false, false, false, 100));

        // Slot para el sistema de diálogos
        addSlot(new SlotConfig("dialog", "framewebdialog", "webdialog", "interfaces/dialog/index.html", false, false, false, 100));

        // Slots de YouTube (sin asset local, opacos)
        addSlot(new SlotConfig("youtube", "framewebyoutube", "webyoutube", "", false, false, true, 100));
        // Both youtube slots have an empty asset path, so ensureOverlayConfigured loads no page
        // and adds no bridge for them. youtubeFullscreen uses one name for container and
        // placeholder, so both ids resolve to the same view.
        addSlot(new SlotConfig("youtubeFullscreen", "framewebyoutubefullscreen", "framewebyoutubefullscreen", "", false, false, true, 100));
    }

    /**
     * Keys are lowercased names; registering the same name twice replaces the earlier config.
     */
    private void addSlot(SlotConfig config) {
        mSlotConfigs.put(config.name.toLowerCase(), config);
    }

    /**
     * getIdentifier returns 0 for a name missing from the app's resources. Only a missing
     * placeholder is logged, because without it createLazyWebView cannot place a WebView; a
     * missing container only makes show and hide skip that step.
     */
    private void resolveResourceIds() {
        String pkg = mActivity.getPackageName();
        for (SlotConfig config : mSlotConfigs.values()) {
            config.containerId = mActivity.getResources().getIdentifier(config.containerName, "id", pkg);
            config.placeholderId = mActivity.getResources().getIdentifier(config.placeholderName, "id", pkg);
            if (config.placeholderId == 0) {
                Log.w(TAG, "Missing layout placeholder resource ID: " + config.placeholderName);
            }
        }
    }

    /**
     * Each immediate slot gets its own posted task, which configures the WebView and then calls
     * showOverlay; showOverlay posts again, so the view is shown one loop turn after it is
     * created. The slots are shown with interactive set to false.
     */
    private void initImmediateOverlays() {
        for (final SlotConfig config : mSlotConfigs.values()) {
            if (config.immediate) {
                mMainHandler.post(() -> {
                    ensureOverlayConfigured(config.name);
                    showOverlay(config.name, false);
                });
            }
        }
    }

    /**
     * Builds the WebView for a slot in place of its placeholder. It returns null for an unknown
     * slot, a slot without a placeholder id, or a placeholder that is not attached to a ViewGroup.
     * Synchronized against concurrent creation, but it changes the view tree, so it expects the
     * main thread.
     */
    public synchronized WebView createLazyWebView(String slot) {
        SlotConfig config = mSlotConfigs.get(slot.toLowerCase());
        // The same null is returned whether the name is unknown or only its placeholder id failed
        // to resolve, although the log says the name is unknown in both cases.
        if (config == null || config.placeholderId == 0) {
            Log.e(TAG, "Unknown slot name: " + slot);
            return null;
        }

        View placeholder = mActivity.findViewById(config.placeholderId);
        if (placeholder == null || !(placeholder.getParent() instanceof ViewGroup)) {
            Log.w(TAG, "Placeholder not found in hierarchy: " + config.placeholderName);
            return null;
        }

        // Index, layout params and visibility are captured before the placeholder is removed, so
        // the WebView takes exactly its slot in the parent's child order and size.
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        int index = parent.indexOfChild(placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        int visibility = placeholder.getVisibility();

        // Swap placeholder for real WebView
        parent.removeViewAt(index);

        try {
            WebView view;
            if (config.touchThrough) {
                view = new TouchThroughWebView(mActivity);
            } else {
                view = new WebView(mActivity);
            }
            // Reusing the placeholder's id lets later findViewById(placeholderId) calls return the
            // WebView.
            view.setId(config.placeholderId);

            // Applied before the view is attached, so it is drawn with the right background and
            // layer type from its first frame; ensureOverlayConfigured and onPageFinished apply it
            // again.
            applyTransparentWebViewCompatibility(view, config.name);

            view.setVisibility(visibility);
            parent.addView(view, index, params);

            // Stored under the lowercased name, the same key that ensureOverlayConfigured and
            // getWebView use.
            mWebViews.put(config.name.toLowerCase(), view);
            Log.i(TAG, "[CEF] Lazily created WebView for slot=" + config.name);
            return view;
        } catch (Throwable t) {
            Log.e(TAG, "[CEF] Failed to instantiate WebView for slot=" + config.name, t);
            // Restore placeholder on failure to prevent broken view layout
            if (placeholder.getParent() == null) {
                parent.addView(placeholder, Math.min(index, parent.getChildCount()), params);
            }
            return null;
        }
    }

    /**
     * Same as createLazyWebView: it builds the view but does not configure or load it.
     */
    public synchronized WebView createWebView(String type) {
        return createLazyWebView(type);
    }

    /**
     * Builds the WebView if needed and also configures it, through ensureOverlayConfigured.
     */
    public synchronized WebView getOrCreateWebView(String type) {
        return ensureOverlayConfigured(type);
    }

    /**
     * Returns null both when the slot cannot be created and when it uses a plain WebView, that is
     * when touchThrough is false.
     */
    public TouchThroughWebView getTouchThroughWebView(String type) {
        WebView view = getOrCreateWebView(type);
        return (view instanceof TouchThroughWebView) ? (TouchThroughWebView) view : null;
    }

    public WebView ensureWebView(String type) {
        return ensureOverlayConfigured(type);
    }

    /**
     * Returns the slot's WebView ready for use: it is created lazily, then settings, clients and
     * the asset load are applied once. Returns null for an unknown slot or a failed creation. Not
     * synchronized; callers reach it from main-thread tasks.
     */
    public WebView ensureOverlayConfigured(String slot) {
        String key = slot.toLowerCase();
        SlotConfig config = mSlotConfigs.get(key);
        if (config == null) return null;

        WebView view = mWebViews.get(key);
        if (view == null) {
            view = createLazyWebView(key);
            if (view == null) return null;
        }

        // Repeat calls return here, so settings are not reapplied and the page is not loaded
        // again, unless a render-process loss cleared the flag.
        if (Boolean.TRUE.equals(mConfiguredState.get(key))) {
            return view;
        }

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setTextZoom(100);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setOffscreenPreRaster(false);

        // Ensure transparent background and fix transparency on problematic devices (Android 11 / Emulators)
        applyTransparentWebViewCompatibility(view, config.name);

        // Percentage scale: 130 for the hud, 100 for the other slots.
        view.setInitialScale(config.initialScale);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setLongClickable(false);
        // The listener returns true, so it consumes every long press and the WebView shows no text
        // selection or context menu.
        view.setOnLongClickListener(v -> true);

        // The bridge is exposed under two global names, Android and AndroidInterface, and only to
        // slots that load a local asset page; the youtube slots never get it.
        if (mBridgeInstance != null && config.assetPath != null && !config.assetPath.isEmpty()) {
            view.addJavascriptInterface(mBridgeInstance, "Android");
            view.addJavascriptInterface(mBridgeInstance, "AndroidInterface");
        }

        // Only ERROR-level console messages are logged with slot, source and line. Returning true
        // marks every console message as handled, so the WebView does not log it again.
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e(TAG, "[CEF-JS] [" + config.name + "] " + consoleMessage.message() + " @" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                }
                return true;
            }
        });

        // The client is created per slot and captures config and key, so its callbacks know which
        // slot's maps to update.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                // The detail is null-checked before didCrash is read. crashed is true for a
                // renderer crash and false when the system killed the renderer.
                boolean crashed = detail != null && detail.didCrash();
                Log.e(TAG, "[CEF] onRenderProcessGone slot=" + config.name + " crashed=" + crashed);
                // Dropping both map entries lets the next ensureOverlayConfigured build a new
                // WebView. Returning true tells the WebView the app has handled the loss, so the
                // app process keeps running.
                mWebViews.remove(key);
                mConfiguredState.remove(key);
                WebViewSlotRecovery.releaseFailedView(webView);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // Re-apply transparent compatibility on page load completion
                applyTransparentWebViewCompatibility(webView, config.name);

                // The page root is set black for opaque slots, or to an almost invisible
                // rgba(0,0,0,0.001) for the others; overscroll effects are switched off in both
                // cases. The script runs after every load, because each new page starts with its
                // own styles.
                if (config.opaque) {
                    webView.evaluateJavascript(
                        "(function(){var d=document.documentElement,b=document.body;" +
                        "if(d){d.style.backgroundColor='#000';d.style.overscrollBehavior='none';}" +
                        "if(b){b.style.backgroundColor='#000';b.style.overscrollBehavior='none';}})();",
                        null);
                } else {
                    webView.evaluateJavascript(
                        "(function(){var d=document.documentElement,b=document.body;" +
                        "if(d){d.style.backgroundColor='rgba(0,0,0,0.001)';d.style.overscrollBehavior='none';}" +
                        "if(b){b.style.backgroundColor='rgba(0,0,0,0.001)';b.style.overscrollBehavior='none';}})();",
                        null);
                }

                Log.i(TAG, "[CEF] Page loaded slot=" + config.name + " url=" + url);

                // The hud gets a setup message and then a visible=true message after every load.
                // Each call first checks that window.ViceSideHudSync exists, so it does nothing if
                // the page has not defined it.
                if ("hud".equalsIgnoreCase(config.name)) {
                    webView.evaluateJavascript(
                        "window.ViceSideHudSync&&window.ViceSideHudSync({\"action\":\"ui:setupUI\",\"hudButtons\":1,\"bar_style\":\"grt-premium\",\"is_res_style_active\":true,\"vehicle_hud_style\":1,\"is_hud_active\":true,\"is_map_active\":true});",
                        null
                    );
                    webView.evaluateJavascript(
                        "window.ViceSideHudSync&&window.ViceSideHudSync({\"action\":\"ui:setVisible\",\"data\":true});",
                        null
                    );
                }

                // Replays the slot's stored payload, so data sent while the page was still
                // loading, or before a reload, reaches the new page. dispatchPayloadToSlot has
                // cases only for some slot names; for slots without one, such as textui, nothing
                // is replayed.
                String last = mLastPayloads.get(config.name);
                if (last != null) {
                    dispatchPayloadToSlot(config.name, last);
                }
            }
        });

        // An empty asset path means no page is loaded, so the youtube slots stay blank here.
        if (config.assetPath != null && !config.assetPath.isEmpty()) {
            view.loadUrl("file:///android_asset/" + config.assetPath);
        }

        // Set as soon as the load is requested, not when it finishes, so scripts sent in between
        // run on a page that is still loading; the replay in onPageFinished covers that gap.
        mConfiguredState.put(key, true);
        return view;
    }

    /**
     * Chooses one of three drawing modes. Opaque slots get a black background and no layer.
     * Android 11 (API 30) and emulators get a fully transparent background with a software layer.
     * Everything else gets black at alpha 1 of 255 with no layer. A slot name missing from
     * mSlotConfigs is treated as not opaque.
     */
    public void applyTransparentWebViewCompatibility(WebView view, String slotName) {
        if (view == null) return;

        SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
        boolean isOpaque = (config != null && config.opaque);

        if (isOpaque) {
            view.setBackgroundColor(Color.BLACK);
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            // The software-layer branch is chosen by exact API level R or by the emulator check;
            // no other version takes it.
            boolean isEmuOrBuggyTransparency = Build.VERSION.SDK_INT == Build.VERSION_CODES.R || isRunningOnEmulator();
            if (isEmuOrBuggyTransparency) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                view.setBackgroundColor(Color.argb(1, 0, 0, 0));
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * Heuristic: a match on any single clause returns true. The last clause makes any device whose
     * first supported ABI mentions x86 count as an emulator, so on such a device
     * applyTransparentWebViewCompatibility always takes the software-layer branch.
     */
    public static boolean isRunningOnEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.MANUFACTURER.contains("BlueStacks")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox")
                || Build.PRODUCT.contains("vbox")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("genymotion")
                || Build.PRODUCT.contains("bluestacks")
                || (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].contains("x86"));
    }

    /**
     * Posted, so it can be called from any thread and runs after tasks queued earlier. An unknown
     * type is ignored. The slot is configured on demand, the container is made visible and brought
     * to the front, and then the WebView is shown.
     */
    public void showOverlay(String type, boolean interactive) {
        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(type.toLowerCase());
            if (config == null) return;

            // The view can be null here, for example when the placeholder is missing; the
            // container is still shown in that case.
            WebView view = ensureOverlayConfigured(config.name);

            // bringToFront moves the container to the end of its parent's children, so it is drawn
            // above its siblings.
            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    container.bringToFront();
                }
            }

            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (view instanceof TouchThroughWebView) {
                    ((TouchThroughWebView) view).setInteractive(interactive);
                }

                // The phone page is told it is visible each time it is shown: dataset.xyronVisible
                // becomes '1', the closing class is swapped for the opening class, and the page's
                // visibility callback is called if it exists.
                if ("phone".equalsIgnoreCase(config.name)) {
                    view.evaluateJavascript(
                        "(function(d){if(!d||!d.documentElement)return;d.documentElement.dataset.xyronVisible='1';if(d.body){d.body.classList.remove('phone-closing');d.body.classList.add('phone-opening');}window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(true);})(document);",
                        null);
                } else if ("radial".equalsIgnoreCase(config.name)) {
                    // Each time the radial is shown, it is asked to open its 'main' menu, so it
                    // never reopens on a submenu.
                    view.evaluateJavascript(
                        "window.ViceSideRadialOpenMenu && window.ViceSideRadialOpenMenu('main');",
                        null);
                }
            }
        });
    }

    /**
     * Posted like showOverlay. An unknown type is ignored. Unlike showOverlay it never creates or
     * configures a WebView; it hides only what exists.
     */
    public void hideOverlay(String type) {
        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(type.toLowerCase());
            if (config == null) return;

            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }

            // The lookup uses mWebViews only. A slot that was never created just has its container
            // hidden.
            WebView view = mWebViews.get(config.name.toLowerCase());
            if (view != null) {
                // The phone script runs before the view is set to GONE, so the page gets its
                // closing state and its visibility callback with false.
                if ("phone".equalsIgnoreCase(config.name)) {
                    view.evaluateJavascript(
                        "(function(d){if(!d||!d.documentElement)return;d.documentElement.dataset.xyronVisible='0';if(d.body){d.body.classList.remove('phone-opening');d.body.classList.add('phone-closing');}window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(false);})(document);",
                        null);
                }
                view.setVisibility(View.GONE);
                if (view instanceof TouchThroughWebView) {
                    ((TouchThroughWebView) view).setInteractive(false);
                }
            }
        });
    }

    /**
     * Shortcuts for the three slots that processDialogOnUiThread shows and hides most. Each one
     * shows its slot as interactive.
     */
    public void showPhoneOverlay() { showOverlay("phone", true); }
    public void hidePhoneOverlay() { hideOverlay("phone"); }
    public void showRadialOverlay() { showOverlay("radial", true); }
    public void hideRadialOverlay() { hideOverlay("radial"); }
    public void showInventoryOverlay() { showOverlay("inventory", true); }
    public void hideInventoryOverlay() { hideOverlay("inventory"); }

    /**
     * Hides every registered slot except hud, textui and chat, including uikit, notify and
     * mapMini. Each hide is posted as its own task.
     */
    public void hideAllOverlays() {
        for (String slot : mSlotConfigs.keySet()) {
            // The keys are lowercased, but equalsIgnoreCase makes the check independent of case
            // anyway.
            if ("hud".equalsIgnoreCase(slot) || "textui".equalsIgnoreCase(slot) || "chat".equalsIgnoreCase(slot)) continue;
            hideOverlay(slot);
        }
    }

    /**
     * Posted. The slot is created and configured on demand, so a script sent to an unused slot
     * triggers its creation and page load. The script can then run before that page has finished
     * loading, which is why dialog payloads are also kept for replay.
     */
    public void evaluateJavascript(String type, String script) {
        mMainHandler.post(() -> {
            WebView view = ensureOverlayConfigured(type);
            if (view != null) {
                view.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Treats the call as a dialog with response 0.
     */
    public boolean handleCustomDialog(int dialogId, String info) {
        return handleCustomDialog(dialogId, 0, info);
    }

    public boolean handleDialog(int dialogId, int response, String info) {
        return handleCustomDialog(dialogId, response, info);
    }

    /**
     * Returns false for ids outside 20000–20260 (both ends included), leaving them to the caller.
     * Returns true for every id inside the range, even those that only reach the default branch.
     * Work is posted, so the result says only that the id was taken, not that it succeeded.
     */
    public boolean handleCustomDialog(int dialogId, int response, String info) {
        if (dialogId < 20000 || dialogId > 20260) return false;
        // Record the wire ID used for generic dialog responses.
        // HUD, UI kit, vehicle-lock and police-button sync IDs are not recorded.
        if (dialogId != 20040 && dialogId != 20050 && dialogId != 20160 && dialogId != 20190) {
            genericDialogResponseWireId = dialogId;
        }
        // A null info becomes an empty string, so the later contains, isEmpty and length calls
        // never see null; the final copy is also what the lambda captures.
        final String payload = info == null ? "" : info;
        // The catch keeps one failing payload from stopping the main looper; the error is logged
        // with the dialog id.
        mMainHandler.post(() -> {
            try {
                processDialogOnUiThread(dialogId, response, payload);
            } catch (Throwable t) {
                Log.e(TAG, "[CEF] Error processing dialog ID=" + dialogId, t);
            }
        });
        return true;
    }

    /**
     * Runs on the main thread. Show and hide calls and evaluateSafeJs both post tasks, and the
     * handler runs them in order, so a slot shown here is configured before its payload script
     * runs. The response argument is not read by any case.
     */
    private void processDialogOnUiThread(int dialogId, int response, String payload) {
        switch (dialogId) {
            // 20000 updates the inventory without showing it; 20001 shows it and then sends the
            // same payload. Both store the payload so a reload can replay it.
            case 20000:
                mLastPayloads.put("inventory", payload);
                evaluateSafeJs("inventory", "ViceSideInventorySync", "NewsRpInventorySetContents", payload);
                break;
            case 20001:
                mLastPayloads.put("inventory", payload);
                showInventoryOverlay();
                evaluateSafeJs("inventory", "ViceSideInventorySync", "NewsRpInventorySetContents", payload);
                break;
            // Closing ignores the payload, clears the partly built snapshot, and puts the wire id
            // back to -1.
            case 20002:
                hideInventoryOverlay();
                mInventoryAssembler.reset();
                genericDialogResponseWireId = -1;
                break;
            // Chunked inventory data goes to the assembler. Nothing is stored or sent while accept
            // returns null; once a snapshot comes back, its assembled json replaces the raw chunk
            // as the stored payload, and open or shouldOpen shows the overlay first.
            case 20003: {
                InventorySyncAssembler.Snapshot snapshot = mInventoryAssembler.accept(payload);
                if (snapshot != null) {
                    mLastPayloads.put("inventory", snapshot.json);
                    if (snapshot.open || snapshot.shouldOpen) showInventoryOverlay();
                    evaluateSafeJs("inventory", "ViceSideInventorySync", "NewsRpInventorySetContents", snapshot.json);
                }
                break;
            }
            // 20010 shows the phone even when the payload is empty; only a non-empty payload is
            // stored and sent.
            case 20010:
                showPhoneOverlay();
                if (!payload.isEmpty()) {
                    mLastPayloads.put("phone", payload);
                    evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", payload);
                }
                break;
            case 20011:
                hidePhoneOverlay();
                mPhoneAssembler.reset();
                genericDialogResponseWireId = -1;
                break;
            // The payload is always stored and sent. The phone is also shown when the text
            // contains the quoted token "ringing_in" or "dialing" anywhere; for example
            // {"state":"dialing"} opens it. The check is on the text, not on parsed JSON.
            case 20012:
                mLastPayloads.put("phone", payload);
                evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", payload);
                if (payload.contains("\"ringing_in\"") || payload.contains("\"dialing\"")) {
                    showPhoneOverlay();
                }
                break;
            case 20013: {
                InventorySyncAssembler.Snapshot snapshot = mPhoneAssembler.accept(payload);
                if (snapshot != null) {
                    mLastPayloads.put("phone", snapshot.json);
                    if (snapshot.open || snapshot.shouldOpen) showPhoneOverlay();
                    evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", snapshot.json);
                }
                break;
            }
            // Any payload containing the quoted word "close" hides the radial; any other payload
            // shows it. The payload is stored and forwarded in both cases.
            case 20020:
                mLastPayloads.put("radial", payload);
                if (payload.contains("\"close\"") || payload.contains("\"t\":\"close\"")) {
                    hideRadialOverlay();
                } else {
                    showRadialOverlay();
                }
                evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", payload);
                break;
            // The atm has no fallback function name, so nothing runs if ViceSideAtmSync is not
            // defined on the page.
            case 20030:
                mLastPayloads.put("atm", payload);
                showOverlay("atm", true);
                evaluateSafeJs("atm", "ViceSideAtmSync", null, payload);
                break;
            // The hud id is excluded from the wire-id record in handleCustomDialog. Its payload is
            // stored, so the hud page gets it again after a reload.
            case 20040:
                try {
                    mLastPayloads.put("hud", payload);
                    evaluateSafeJs("hud", "ViceSideHudSync", null, payload);
                } catch (Throwable t) {
                    Log.e(TAG, "[CEF] Error processing ViceSideHudSync", t);
                }
                break;
            // 20050 shows uikit as non-interactive and does not store the payload, so a reload
            // does not replay it; 20150 and 20151 store theirs, and 20150 shows uikit as
            // interactive.
            case 20050:
                showOverlay("uikit", false);
                evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", payload);
                break;
            case 20060:
                mLastPayloads.put("radio", payload);
                evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", payload);
                break;
            case 20061:
                mLastPayloads.put("radio", payload);
                showOverlay("radio", true);
                evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", payload);
                break;
            // The knock overlay is hidden only when the text contains "hide":true exactly, with no
            // space after the colon. The payload is forwarded either way.
            case 20070:
                mLastPayloads.put("knock", payload);
                if (payload.contains("\"hide\":true")) {
                    hideOverlay("knock");
                }
                evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", payload);
                break;
            case 20071:
                mLastPayloads.put("knock", payload);
                showOverlay("knock", false);
                evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", payload);
                break;
            // The key "clothesShop" keeps the slot's case because onPageFinished reads
            // mLastPayloads through config.name.
            case 20080:
                mLastPayloads.put("clothesShop", payload);
                evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", payload);
                break;
            case 20081:
                mLastPayloads.put("clothesShop", payload);
                showOverlay("clothesShop", true);
                evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", payload);
                break;
            // Close cases such as this one ignore the payload, leave the stored payload in place,
            // and put the wire id back to -1.
            case 20082:
                hideOverlay("clothesShop");
                genericDialogResponseWireId = -1;
                break;
            case 20090:
                mLastPayloads.put("toggle", payload);
                showOverlay("toggle", true);
                evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", payload);
                break;
            case 20091:
                mLastPayloads.put("toggle", payload);
                evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", payload);
                break;
            case 20100:
                mLastPayloads.put("emote", payload);
                showOverlay("emote", true);
                evaluateSafeJs("emote", "ViceSideEmoteSync", "NewsRpEmoteSetState", payload);
                break;
            case 20101:
                mLastPayloads.put("vending", payload);
                showOverlay("vending", true);
                evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", payload);
                break;
            case 20102:
                mLastPayloads.put("vending", payload);
                evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", payload);
                break;
            // Opening the house overlay calls ViceSideHouseOpen first and falls back to
            // ViceSideHouseSync; 20111 calls only ViceSideHouseSync.
            case 20110:
                mLastPayloads.put("house", payload);
                showOverlay("house", true);
                evaluateSafeJs("house", "ViceSideHouseOpen", "ViceSideHouseSync", payload);
                break;
            case 20111:
                mLastPayloads.put("house", payload);
                evaluateSafeJs("house", "ViceSideHouseSync", null, payload);
                break;
            case 20112:
                // ViceSideTextUiSync: interact prompt text for the textui overlay.
                mLastPayloads.put("textui", payload);
                // Parse and show native touch UI
                if (payload != null && payload.startsWith("{")) {
                    // Parsing only starts for text beginning with "{". For example
                    // {"action":"drawText","post":{"key":"E","text":"~g~[E] Buka"}} shows the
                    // native button with key E and label Buka. A parse error is logged and the
                    // payload still goes to the textui page.
                    try {
                        org.json.JSONObject tu = new org.json.JSONObject(payload);
                        // The action names are compared ignoring case; any other action leaves the
                        // native button as it is.
                        String action = tu.optString("action", "");
                        if ("drawText".equalsIgnoreCase(action)) {
                            org.json.JSONObject post = tu.optJSONObject("post");
                            // Without a post object, the key falls back to Y and the text to
                            // empty; an empty text hides the badge in showNativeActionTouchUi.
                            String key = post != null ? post.optString("key", "Y") : "Y";
                            String text = post != null ? post.optString("text", "") : "";
                            showNativeActionTouchUi(key, text);
                        } else if ("drawTextClose".equalsIgnoreCase(action)) {
                            hideNativeActionTouchUi();
                        }
                    } catch (Throwable e) {
                        Log.w(TAG, "[TEXTUI] Error parsing textui: " + e);
                    }
                }
                evaluateSafeJs("textui", "ViceSideTextUiSync", null, payload);
                break;
            // Chat pushes are not stored, so a chat reload does not replay them.
            case 20113: {
                // Chat message push
                evaluateSafeJs("chat", "ViceSideChatSync", "ViceSideChatPush", payload);
                break;
            }
            // 20114, 20116 and 20120 open their slot as interactive and store the payload; the odd
            // ids that follow only store and update.
            case 20114:
                mLastPayloads.put("menu", payload);
                showOverlay("menu", true);
                evaluateSafeJs("menu", "ViceSideMenuSync", null, payload);
                break;
            case 20115:
                mLastPayloads.put("menu", payload);
                evaluateSafeJs("menu", "ViceSideMenuSync", null, payload);
                break;
            case 20116:
                mLastPayloads.put("admin", payload);
                showOverlay("admin", true);
                evaluateSafeJs("admin", "ViceSideAdminSync", null, payload);
                break;
            case 20117:
                mLastPayloads.put("admin", payload);
                evaluateSafeJs("admin", "ViceSideAdminSync", null, payload);
                break;
            case 20120:
                mLastPayloads.put("wardrobe", payload);
                showOverlay("wardrobe", true);
                evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, payload);
                break;
            case 20121:
                mLastPayloads.put("wardrobe", payload);
                evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, payload);
                break;
            case 20122:
                hideOverlay("wardrobe");
                genericDialogResponseWireId = -1;
                break;
            case 20130:
                mLastPayloads.put("scoreboard", payload);
                evaluateSafeJs("scoreboard", "ViceSideScoreboardSync", null, payload);
                break;
            case 20140:
                mLastPayloads.put("garage", payload);
                showOverlay("garage", true);
                evaluateSafeJs("garage", "ViceSideGarageSync", null, payload);
                break;
            case 20141:
                mLastPayloads.put("garage", payload);
                evaluateSafeJs("garage", "ViceSideGarageSync", null, payload);
                break;
            case 20142:
                hideOverlay("garage");
                genericDialogResponseWireId = -1;
                break;
            case 20150:
                mLastPayloads.put("uikit", payload);
                showOverlay("uikit", true);
                evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", payload);
                break;
            case 20151:
                mLastPayloads.put("uikit", payload);
                evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", payload);
                break;
            case 20152:
                hideOverlay("uikit");
                genericDialogResponseWireId = -1;
                break;
            // The vehicle-lock id is excluded from the wire-id record. The native button is
            // updated first, and then the same payload goes to the hud page; it is not stored for
            // replay.
            case 20160:
                // Updates the native vehicle-lock button and forwards the state to the HUD.
                updateNativeVehicleLockButton(payload);
                evaluateSafeJs("hud", "ViceSideVehlockSync", null, payload);
                break;
            case 20170:
                mLastPayloads.put("map", payload);
                evaluateSafeJs("map", "ViceSideMapSync", null, payload);
                break;
            // The payload goes straight to the hud and is not stored.
            case 20190:
                evaluateSafeJs("hud", "ViceSidePolBtnSync", null, payload);
                break;
            case 20260:
                // Handshake dialog: no CEF interface is mapped to it, it is only logged.
                Log.i(TAG, "[CEF][AUTH] Handshake dialog 20260 intercepted");
                break;
            // Ids inside the range without a case reach here; they were already accepted with true
            // and are only logged with their payload length.
            default:
                Log.d(TAG, "[CEF] Unhandled custom dialog ID=" + dialogId + " len=" + payload.length());
                break;
        }
    }

    /**
     * Maps a slot to the same JavaScript function pair that processDialogOnUiThread uses for it.
     * The switch matches the registered case of config.name, so "clothesShop" matches here. Slots
     * without a case, such as textui, chat and dialog, are ignored. Called from onPageFinished;
     * evaluateSafeJs posts, so the script runs after that callback returns.
     */
    private void dispatchPayloadToSlot(String type, String payload) {
        SlotConfig config = mSlotConfigs.get(type.toLowerCase());
        if (config == null) return;
        // Each case calls evaluateSafeJs, which goes through ensureOverlayConfigured; a slot that
        // already exists is not built again.
        switch (config.name) {
            case "hud":
                evaluateSafeJs("hud", "ViceSideHudSync", null, payload);
                break;
            case "phone":
                evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", payload);
                break;
            case "inventory":
                evaluateSafeJs("inventory", "ViceSideInventorySync", "NewsRpInventorySetContents", payload);
                break;
            case "radial":
                evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", payload);
                break;
            case "atm":
                evaluateSafeJs("atm", "ViceSideAtmSync", null, payload);
                break;
            case "radio":
                evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", payload);
                break;
            case "notify":
                evaluateSafeJs("notify", "ViceSideNotifySync", "ViceSideNotify", payload);
                break;
            case "garage":
                evaluateSafeJs("garage", "ViceSideGarageSync", null, payload);
                break;
            case "menu":
                evaluateSafeJs("menu", "ViceSideMenuSync", null, payload);
                break;
            case "toggle":
                evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", payload);
                break;
            case "house":
                evaluateSafeJs("house", "ViceSideHouseOpen", "ViceSideHouseSync", payload);
                break;
            case "wardrobe":
                evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, payload);
                break;
            case "clothesShop":
                evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", payload);
                break;
            case "knock":
                evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", payload);
                break;
            case "emote":
                evaluateSafeJs("emote", "ViceSideEmoteSync", "NewsRpEmoteSetState", payload);
                break;
            case "vending":
                evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", payload);
                break;
            case "admin":
                evaluateSafeJs("admin", "ViceSideAdminSync", null, payload);
                break;
            case "scoreboard":
                evaluateSafeJs("scoreboard", "ViceSideScoreboardSync", null, payload);
                break;
            case "map":
                evaluateSafeJs("map", "ViceSideMapSync", null, payload);
                break;
            case "uikit":
                evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", payload);
                break;
        }
    }

    /**
     * The cooldown works in whole seconds, so the real window lies between just over one and two
     * seconds. A press at 100.9 s sets the limit to 102, a press at 101.99 s is ignored, and one
     * at 102.0 s is accepted.
     */
    private static final long LOCK_CD_DURATION_SEC = 2;
    /**
     * Epoch second up to which presses are ignored; read and written only by click handlers on the
     * main thread.
     */
    private long mButtonLockCdSec = 0;

    /**
     * Both commands are sent, in this order, for each accepted press.
     */
    public void dispatchVehicleLockButton() {
        long nowSec = System.currentTimeMillis() / 1000L;
        if (mButtonLockCdSec > nowSec) {
            Log.d(TAG, "[CEF] Vehicle lock button click ignored due to cooldown");
            return;
        }
        // The cooldown starts when the press is accepted, before either command is sent, so a
        // failed dispatch still starts it.
        mButtonLockCdSec = nowSec + LOCK_CD_DURATION_SEC;

        // Dispatch both /vehlockbtn and /lock
        dispatchRuntimeCommand("/vehlockbtn");
        dispatchRuntimeCommand("/lock");
    }

    /**
     * dispatchCommand(String) is called through reflection with a null receiver, so it has to be a
     * static method of the bridge class. Any failure, including a missing class or method, is
     * logged and the command is dropped.
     */
    private void dispatchRuntimeCommand(String command) {
        try {
            Class<?> bridge = Class.forName("com.wellalin.online.gui.bridge.RuntimeOverlayBridge");
            java.lang.reflect.Method method = bridge.getMethod("dispatchCommand", String.class);
            // Exceptions thrown inside dispatchCommand reach the catch below, wrapped by
            // reflection.
            method.invoke(null, command);
        } catch (Throwable t) {
            Log.w(TAG, "[CEF] Failed to dispatch command: " + command, t);
        }
    }

    /**
     * The button's id is looked up by name on each update. The method returns quietly when the
     * button is absent. Near controls visibility, and locked controls the content description and
     * the tint.
     */
    private void updateNativeVehicleLockButton(String payload) {
        int buttonId = mActivity.getResources().getIdentifier("vehicle_lock_butt", "id", mActivity.getPackageName());
        if (buttonId == 0) return;

        View button = mActivity.findViewById(buttonId);
        if (button == null) return;

        // Both flags default to false, so an empty or malformed payload shows the button as hidden
        // and unlocked.
        boolean near = false;
        boolean locked = false;

        // The payload is trimmed first, so leading or trailing whitespace does not stop the JSON
        // parse.
        try {
            org.json.JSONObject object = new org.json.JSONObject(payload.trim());
            near = object.optBoolean("near", false);
            locked = object.optBoolean("locked", false);
        } catch (Exception ignored) {
            // A malformed payload leaves near = false, so the button is hidden.
        }

        // Tampilkan tombol hanya jika berada di dekat kendaraan player (near = true)
        button.setVisibility(near ? View.VISIBLE : View.INVISIBLE);

        // Ubah deskripsi konten dan warna ikon tombol sesuai status ngunci/buka kunci
        button.setContentDescription(locked ? "Buka kunci kendaraan" : "Kunci kendaraan");
        // MULTIPLY tints the icon toward red when locked; multiplying by white leaves its colors
        // unchanged when unlocked. Every update also rebinds the click listener to
        // dispatchVehicleLockButton, the same action bindNativeUiControls gives this view.
        if (button instanceof ImageView) {
            ((ImageView) button).setColorFilter(
                    locked ? Color.parseColor("#FF6B6B") : Color.WHITE,
                    PorterDuff.Mode.MULTIPLY
            );
        }

        // Pasang listener kunci mobil langsung ke view nativenya
        button.setOnClickListener(v -> dispatchVehicleLockButton());
    }

    /**
     * Builds the call script and posts it; the slot is created on demand if needed.
     */
    public void evaluateSafeJs(String type, String eventName, String fallbackName, String payload) {
        String script = buildSafeJsCall(eventName, fallbackName, payload);
        evaluateJavascript(type, script);
    }

    /**
     * The payload is embedded as a quoted JavaScript string literal. The page tries JSON.parse on
     * it, so JSON arrives as an object or array and any other text arrives as the raw string. The
     * function is looked up on window, and fallbackName is tried when eventName is not a function;
     * if neither is defined, nothing runs.
     */
    public static String buildSafeJsCall(String eventName, String fallbackName, String payload) {
        String escaped = escapeForJavaScript(payload);
        StringBuilder sb = new StringBuilder();
        sb.append("(function(){");
        // For the payload {"a":1} this line writes var raw="{\"a\":1}";, and JSON.parse then turns
        // it back into an object.
        sb.append("var raw=").append(escaped).append(";");
        sb.append("var data=raw;");
        sb.append("try{data=JSON.parse(raw);}catch(e){}");
        // Both function names are inserted into the script without escaping, so they have to be
        // plain identifiers; every caller passes a fixed literal.
        sb.append("var fn=window.").append(eventName).append(";");
        // A null or empty fallback adds no fallback step.
        if (fallbackName != null && !fallbackName.isEmpty()) {
            sb.append("if(typeof fn!=='function'){fn=window.").append(fallbackName).append(";}");
        }
        sb.append("if(typeof fn==='function'){fn(data);}");
        sb.append("})();");
        return sb.toString();
    }

    /**
     * Returns value as a double-quoted JavaScript string literal. A null value becomes the empty
     * literal "". Single quotes are left as they are, since the literal uses double quotes.
     */
    public static String escapeForJavaScript(String value) {
        // A null value gives the same result as an empty string.
        if (value == null) return "\"\"";
        StringBuilder sb = new StringBuilder(value.length() + 32);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                // U+2028 and U+2029 end a line in older JavaScript source, so they are escaped as
                // well.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20 || (c >= 0x7f && c <= 0x9f)) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int pad = hex.length(); pad < 4; pad++) sb.append('0');
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Same as escapeForJavaScript.
     */
    public static String escapeJsString(String value) {
        return escapeForJavaScript(value);
    }

    // ==================== WEAPON WHEEL & RADIO TOGGLES ====================

    public void toggleWeaponWheelOverlay() {
        // The current visibility is read at once, but the show or hide is posted. Two taps before
        // the posted task runs both see the old state, and a wheel that was never created counts
        // as hidden and is shown.
        WebView view = getWebView("weaponWheel");
        boolean isVisible = view != null && view.getVisibility() == View.VISIBLE;
        if (isVisible) {
            hideOverlay("weaponWheel");
        } else {
            showOverlay("weaponWheel", true);
        }
    }

    /**
     * Shows the radio overlay as interactive and also sends /r through the bridge.
     */
    public void showRadioOverlay() {
        showOverlay("radio", true);
        dispatchRuntimeCommand("/r");
    }

    // ==================== NATIVE CONTROLS BINDING ====================

    public void bindNativeUiControls() {
        // Posted, so the layout views exist when it runs. Each view is looked up by resource name
        // and skipped if missing. Everything is in one try, so one exception stops the bindings
        // after it. Any listener set earlier on these views is replaced.
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            try {
                // Bind Toggle / Radial Main (btn_shortcuts_main)
                int btnMainId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                if (btnMainId != 0) {
                    View btnMain = mActivity.findViewById(btnMainId);
                    if (btnMain != null) {
                        // Tapping the main shortcut button first starts collapsing the shortcut
                        // menu, then opens the radial overlay.
                        btnMain.setOnClickListener(v -> {
                            Log.i(TAG, "[CONTROLS] btn_shortcuts_main clicked -> opening radial");
                            collapseHudShortcutMenu();
                            showRadialOverlay();
                        });
                        // The long press returns true, so it is consumed and no click follows it.
                        btnMain.setOnLongClickListener(v -> {
                            showActionButtonSettingsDialog();
                            return true;
                        });
                    }
                }

                // The hud_shortcut_menu id is looked up but not used here
                mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());

                // Binds for Shortcut Menu buttons (btn_0 to Toggle, btn_1 to /c, btn_2 to /mv, btn_weapon_wheel, btn_radio)
                int btn0Id = mActivity.getResources().getIdentifier("btn_0", "id", mActivity.getPackageName());
                int btn1Id = mActivity.getResources().getIdentifier("btn_1", "id", mActivity.getPackageName());
                int btn2Id = mActivity.getResources().getIdentifier("btn_2", "id", mActivity.getPackageName());
                int btnWeaponId = mActivity.getResources().getIdentifier("btn_weapon_wheel", "id", mActivity.getPackageName());
                int btnRadioId = mActivity.getResources().getIdentifier("btn_radio", "id", mActivity.getPackageName());

                // Each shortcut button first collapses the shortcut menu and then runs its own
                // action: the toggle overlay, a bridge command, the weapon wheel or the radio.
                if (btn0Id != 0) {
                    View btn0 = mActivity.findViewById(btn0Id);
                    if (btn0 != null) btn0.setOnClickListener(v -> { collapseHudShortcutMenu(); showOverlay("toggle", true); });
                }
                if (btn1Id != 0) {
                    View btn1 = mActivity.findViewById(btn1Id);
                    if (btn1 != null) btn1.setOnClickListener(v -> { collapseHudShortcutMenu(); dispatchRuntimeCommand("/c"); });
                }
                if (btn2Id != 0) {
                    View btn2 = mActivity.findViewById(btn2Id);
                    if (btn2 != null) btn2.setOnClickListener(v -> { collapseHudShortcutMenu(); dispatchRuntimeCommand("/mv"); });
                }
                if (btnWeaponId != 0) {
                    View btnWeapon = mActivity.findViewById(btnWeaponId);
                    if (btnWeapon != null) btnWeapon.setOnClickListener(v -> { collapseHudShortcutMenu(); toggleWeaponWheelOverlay(); });
                }
                if (btnRadioId != 0) {
                    View btnRadio = mActivity.findViewById(btnRadioId);
                    if (btnRadio != null) btnRadio.setOnClickListener(v -> { collapseHudShortcutMenu(); showRadioOverlay(); });
                }

                // The hand button and its badge both trigger the same hand action, so a tap on
                // either one presses the current action key.
                int actionHandBtnId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
                int actionBadgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());

                if (actionHandBtnId != 0) {
                    View handBtn = mActivity.findViewById(actionHandBtnId);
                    if (handBtn != null) {
                        handBtn.setOnClickListener(v -> triggerActionHandTouch());
                    }
                }
                if (actionBadgeId != 0) {
                    View actionBadge = mActivity.findViewById(actionBadgeId);
                    if (actionBadge != null) {
                        actionBadge.setOnClickListener(v -> triggerActionHandTouch());
                    }
                }

                // Bind action buttons to native overlay listeners
                bindActionClick("open_chat_button", v -> openChatInputFromButton());
                // Long-press on chat button opens chat settings
                try {
                    // A separate try keeps a failure in the long-press binding from stopping the
                    // remaining bindings in the outer block.
                    int chatBtnId = mActivity.getResources().getIdentifier("open_chat_button", "id", mActivity.getPackageName());
                    if (chatBtnId != 0) {
                        View chatBtn = mActivity.findViewById(chatBtnId);
                        if (chatBtn != null) chatBtn.setOnLongClickListener(v -> { openChatSettingsOverlay(); return true; });
                    }
                } catch (Throwable e) {
                    // ignore - optional UX hook
                }

                // hud_y sends KEY_YES, hud_f sends KEY_SECONDARY_ATTACK and enter_passenger sends
                // KEY_ENTER_PASSENGER, each through all three paths of sendActionButtonSafely.
                bindActionClick("hud_y", v -> sendActionButtonSafely(KEY_YES));
                bindActionClick("hud_f", v -> sendActionButtonSafely(KEY_SECONDARY_ATTACK));
                bindActionClick("enter_passenger", v -> sendActionButtonSafely(KEY_ENTER_PASSENGER));
                // updateNativeVehicleLockButton later binds this view to the same method, so the
                // handler stays the same after lock updates.
                bindActionClick("vehicle_lock_butt", v -> dispatchVehicleLockButton());
                // Debounce: taps closer than 400 ms to the last accepted one are dropped, or 350
                // ms for hands-up and point. Taps at 1000 ms and 1300 ms send /radiomic once. The
                // last-click times are kept in fields so they outlive each listener call.
                bindActionClick("hud_radio_mic", v -> {
                    long nowMs = System.currentTimeMillis();
                    if (nowMs - mLastMicClickTime < 400L) return;
                    mLastMicClickTime = nowMs;
                    dispatchRuntimeCommand("/radiomic");
                });
                bindActionClick("hud_handsup", v -> {
                    long nowMs = System.currentTimeMillis();
                    if (nowMs - mLastHandsupClickTime < 350L) return;
                    mLastHandsupClickTime = nowMs;
                    dispatchRuntimeCommand("/angkattangan");
                });
                bindActionClick("hud_point", v -> {
                    long nowMs = System.currentTimeMillis();
                    if (nowMs - mLastPointClickTime < 350L) return;
                    mLastPointClickTime = nowMs;
                    dispatchRuntimeCommand("/tunjuk");
                });
                bindActionClick("hud_weapon_switch", v -> toggleWeaponWheelOverlay());

            } catch (Throwable t) {
                Log.w(TAG, "[CEF] Error binding native UI controls", t);
            }
        });
    }

    /**
     * Binds a click listener to a view found by resource name; it does nothing when the name or
     * the view is missing.
     */
    private void bindActionClick(String viewName, View.OnClickListener listener) {
        int viewId = mActivity.getResources().getIdentifier(viewName, "id", mActivity.getPackageName());
        if (viewId != 0) {
            View view = mActivity.findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Posted. The menu fades to alpha 0 over 150 ms and is then set to GONE. Its alpha stays at 0
     * afterwards.
     */
    public void collapseHudShortcutMenu() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            int menuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
            if (menuId != 0) {
                View menu = mActivity.findViewById(menuId);
                if (menu != null) {
                    menu.animate().alpha(0.0f).setDuration(150).withEndAction(() -> menu.setVisibility(View.GONE)).start();
                }
            }
        });
    }

    /**
     * Reached by a long press on the main shortcut button; it opens the toggle overlay as
     * interactive.
     */
    public void showActionButtonSettingsDialog() {
        Log.i(TAG, "[CONTROLS] showActionButtonSettingsDialog invoked");
        // Opens the CEF toggle overlay
        showOverlay("toggle", true);
    }

    /**
     * Time of the last accepted tap for each debounced button, in epoch milliseconds; 0 means no
     * tap yet.
     */
    private long mLastMicClickTime = 0L;
    private long mLastHandsupClickTime = 0L;
    private long mLastPointClickTime = 0L;
    /**
     * Key letter for the hand button. showNativeActionTouchUi sets it, setCurrentActionKey
     * overrides it, and triggerActionHandTouch maps it to an action code.
     */
    private String mCurrentActionKey = "Y";

    /**
     * Runs directly, not posted, and animates a view, so it expects the main thread; its callers
     * are click listeners. It gives haptic feedback, then a press animation, then sends the action
     * for mCurrentActionKey.
     */
    public void triggerActionHandTouch() {
        if (mActivity == null) return;
        try {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // VibrationEffect exists only from API 26 (O); older devices use the deprecated
                // duration call. Both vibrate for 35 ms, and any failure is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(35);
                }
            }
        } catch (Throwable ignored) {}

        int handBtnId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
        if (handBtnId != 0) {
            View handBtn = mActivity.findViewById(handBtnId);
            if (handBtn != null) {
                // The button shrinks to 82% over 70 ms and then grows back to full size over 120
                // ms, so the press animation takes 190 ms in total.
                handBtn.animate().scaleX(0.82f).scaleY(0.82f).setDuration(70).withEndAction(() -> {
                    handBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
                }).start();
            }
        }

        // The key is trimmed and uppercased in Locale.US, so " h " becomes "H". H sends
        // KEY_CTRL_BACK followed by KEY_HORN. Unknown keys, and a null key, send KEY_YES; for
        // example "E" sends KEY_YES.
        int keyCode = KEY_YES;
        if (mCurrentActionKey != null) {
            String cmd = mCurrentActionKey.trim().toUpperCase(Locale.US);
            if (cmd.equals("Y") || cmd.equals("YES")) {
                keyCode = KEY_YES;
            } else if (cmd.equals("F") || cmd.equals("ENTER") || cmd.equals("SECONDARY")) {
                keyCode = KEY_SECONDARY_ATTACK;
            } else if (cmd.equals("N")) {
                keyCode = KEY_NO;
            } else if (cmd.equals("H")) {
                keyCode = KEY_CTRL_BACK;
            } else if (cmd.equals("G")) {
                keyCode = KEY_ENTER_PASSENGER;
            }
        }
        sendActionButtonSafely(keyCode);
        if (keyCode == KEY_CTRL_BACK) {
            sendActionButtonSafely(KEY_HORN);
        }
    }

    /**
     * Posted. The chat container and WebView are raised to elevation 110, the WebView takes focus
     * and enters modal mode so it keeps every touch, the page gets an ON_OPEN message, and the
     * keyboard is requested. onChatInputClosed reverses the touch and elevation changes.
     */
    public void openChatInputFromButton() {
        mMainHandler.post(() -> {
            try {
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View chatContainer = mActivity.findViewById(chatSlot.containerId);
                    if (chatContainer != null) {
                        chatContainer.setVisibility(View.VISIBLE);
                        chatContainer.bringToFront();
                        chatContainer.setElevation(110f);
                    }
                }

                WebView chatWebView = ensureOverlayConfigured("chat");
                if (chatWebView != null) {
                    chatWebView.setVisibility(View.VISIBLE);
                    chatWebView.bringToFront();
                    chatWebView.setElevation(110f);
                    chatWebView.setFocusable(true);
                    chatWebView.setFocusableInTouchMode(true);
                    chatWebView.requestFocus();

                    if (chatWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) chatWebView;
                        ttWebView.setModalMode(true);
                        ttWebView.setInteractive(true);
                        // This leaves the chat in the same modal touch state as
                        // openChatSettingsOverlay, but at the lower elevation 110 instead of 150.
                        ttWebView.setTouchPassThrough(false);  // modal: consume touches
                    }

                    // This script is written directly rather than built by buildSafeJsCall; the &&
                    // check keeps it from failing when the page has no ViceSideChatSync.
                    chatWebView.evaluateJavascript("window.ViceSideChatSync&&window.ViceSideChatSync({\"type\":\"ON_OPEN\"});", null);

                    // SHOW_IMPLICIT is a request only; the system may still decide not to show the
                    // keyboard.
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(chatWebView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[CHAT] Error opening chat from button", t);
            }
        });
    }

    /**
     * Set before openChatSettingsOverlay posts and cleared before closeChatSettingsOverlay posts.
     * Volatile so the posted onChatInputClosed task sees the latest value.
     */
    private volatile boolean mChatSettingsOpen = false;

    // Releases focus and modal mode of the chat WebView; the WebView stays visible.
    public void onChatInputClosed() {
        // The settings check runs inside the posted task, so a close that was queued after the
        // settings panel opened is still skipped.
        mMainHandler.post(() -> {
            try {
                if (mChatSettingsOpen) {
                    Log.i(TAG, "[CHAT] onChatInputClosed: chat settings panel is open, keeping touch interactive");
                    return;
                }
                // Release focus and modal touch handling so taps outside the chat reach the game
                WebView chatWebView = getWebView("chat");
                if (chatWebView != null) {
                    chatWebView.clearFocus();
                    if (chatWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) chatWebView;
                        ttWebView.setModalMode(false);
                        ttWebView.setInteractive(false);
                        ttWebView.setTouchPassThrough(true);
                    }
                    chatWebView.setElevation(0f);
                }
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View chatContainer = mActivity.findViewById(chatSlot.containerId);
                    if (chatContainer != null) {
                        chatContainer.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[CHAT] Error closing chat input", t);
            }
        });
    }

    /**
     * The flag is cleared at once, before posting, so a later onChatInputClosed is no longer
     * skipped. The page is told to close its panel; that script is posted and runs after this
     * task's view changes.
     */
    public void closeChatSettingsOverlay() {
        mChatSettingsOpen = false;
        mMainHandler.post(() -> {
            try {
                WebView chatWebView = getWebView("chat");
                if (chatWebView != null) {
                    // Tell JS to close the settings panel
                    evaluateSafeJs("chat", "ViceSideChatSync", null, "{\"type\":\"closeSettingsPanel\"}");
                    chatWebView.clearFocus();
                    if (chatWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) chatWebView;
                        ttWebView.setModalMode(false);
                        ttWebView.setInteractive(false);
                        ttWebView.setTouchPassThrough(true);
                    }
                    chatWebView.setElevation(0f);
                }
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View chatContainer = mActivity.findViewById(chatSlot.containerId);
                    if (chatContainer != null) {
                        chatContainer.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[CHAT] Error closing chat settings", t);
            }
        });
    }


    // Opens the HUD CEF in modal mode so its settings panel is touch-enabled.
    public void openCefHudSettings() {
        // Same sequence as opening the chat input, but for the hud at elevation 110: it is shown,
        // focused and put in modal mode, and then the page is told its settings are open.
        mMainHandler.post(() -> {
            try {
                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View hudContainer = mActivity.findViewById(hudSlot.containerId);
                    if (hudContainer != null) {
                        hudContainer.setVisibility(View.VISIBLE);
                        hudContainer.bringToFront();
                        hudContainer.setElevation(110f);
                    }
                }

                WebView hudWebView = ensureOverlayConfigured("hud");
                if (hudWebView != null) {
                    hudWebView.setVisibility(View.VISIBLE);
                    hudWebView.bringToFront();
                    hudWebView.setElevation(110f);
                    hudWebView.setFocusable(true);
                    hudWebView.setFocusableInTouchMode(true);
                    hudWebView.requestFocus();

                    if (hudWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) hudWebView;
                        ttWebView.setModalMode(true);
                        ttWebView.setInteractive(true);
                        ttWebView.setTouchPassThrough(false);
                    }

                    // The message is sent in both shapes, data and open, with the same value;
                    // closeCefHudSettings sends the matching false message.
                    evaluateSafeJs("hud", "ViceSideHudSync", null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":true,\"open\":true}");
                }
            } catch (Throwable t) {
                Log.w(TAG, "[HUD] Error opening CEF hud settings", t);
            }
        });
    }

    // Closes the HUD CEF settings overlay and restores non-modal touch pass-through.
    public void closeCefHudSettings() {
        // Uses getWebView, not ensureOverlayConfigured, so closing never creates a hud. The page
        // is told first, and then touch pass-through and elevation 0 are restored.
        mMainHandler.post(() -> {
            try {
                WebView hudWebView = getWebView("hud");
                if (hudWebView != null) {
                    evaluateSafeJs("hud", "ViceSideHudSync", null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":false,\"open\":false}");
                    hudWebView.clearFocus();
                    if (hudWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) hudWebView;
                        ttWebView.setModalMode(false);
                        ttWebView.setInteractive(false);
                        ttWebView.setTouchPassThrough(true);
                    }
                    hudWebView.setElevation(0f);
                }
                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View hudContainer = mActivity.findViewById(hudSlot.containerId);
                    if (hudContainer != null) {
                        hudContainer.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[HUD] Error closing CEF hud settings", t);
            }
        });
    }

    /**
     * Posted, and showOverlay and evaluateJavascript post again, so the uikit is shown before the
     * script runs. A null label uses the default text, and a duration of zero or less becomes 3000
     * ms. The JSON is put in a single-quoted literal with its single quotes escaped, and
     * window.onInterfaceEvent is called without checking that it exists.
     */
    public void showUiKitProgress(String label, int durationMs) {
        mMainHandler.post(() -> {
            try {
                showOverlay("uikit", false);
                JSONObject obj = new JSONObject();
                obj.put("action", "showProgress");
                obj.put("title", label == null ? "Memproses..." : label);
                obj.put("durationMs", durationMs <= 0 ? 3000 : durationMs);
                // The event string is built by hand here rather than by buildSafeJsCall, so the
                // page receives the JSON as text in its second argument.
                evaluateJavascript(
                        "uikit",
                        "window.onInterfaceEvent('uikit', '" + obj.toString().replace("'", "\\'") + "')"
                );
            } catch (Throwable t) {
                Log.w(TAG, "[UIKIT] Error showing progress", t);
            }
        });
    }

    public void hideUiKitProgress() {
        mMainHandler.post(() -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("action", "hideProgress");
                evaluateJavascript(
                        "uikit",
                        "window.onInterfaceEvent('uikit', '" + obj.toString().replace("'", "\\'") + "')"
                );
            } catch (Throwable t) {
                Log.w(TAG, "[UIKIT] Error hiding progress", t);
            }
        });
    }

    /**
     * The fraction is turned into a whole percentage by truncation; for example 0.456 gives 45.
     * Values outside 0–1 are passed on as they are.
     */
    public void updateUiKitProgress(double value) {
        mMainHandler.post(() -> {
            try {
                JSONObject obj = new JSONObject();
                obj.put("action", "updateProgress");
                obj.put("pct", (int) (value * 100.0));
                evaluateJavascript(
                        "uikit",
                        "window.onInterfaceEvent('uikit', '" + obj.toString().replace("'", "\\'") + "')"
                );
            } catch (Throwable t) {
                Log.w(TAG, "[UIKIT] Error updating progress", t);
            }
        });
    }

    /**
     * Posted. It sets the key letter, cleans the label, shows the badge only when the label is not
     * empty, and then fades and scales the hand container in. The key and label views are cast to
     * TextView.
     */
    public void showNativeActionTouchUi(String key, String text) {
        mMainHandler.post(() -> {
            try {
                if (mActivity == null) return;
                int actionContainerId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                int actionKeyId = mActivity.getResources().getIdentifier("hud_action_key", "id", mActivity.getPackageName());
                int actionLabelId = mActivity.getResources().getIdentifier("hud_action_label", "id", mActivity.getPackageName());
                int actionBadgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());

                // Without the container, nothing changes, including mCurrentActionKey.
                if (actionContainerId == 0) return;
                View container = mActivity.findViewById(actionContainerId);
                if (container == null) return;

                // Atur tombol mana yang diklik secara dinamis sesuai kunci ActionButton dari SA-MP
                mCurrentActionKey = (key == null || key.trim().isEmpty()) ? "Y" : key.trim().toUpperCase(Locale.US);

                if (actionKeyId != 0) {
                    TextView keyView = (TextView) mActivity.findViewById(actionKeyId);
                    if (keyView != null) keyView.setText(mCurrentActionKey);
                }
                if (actionLabelId != 0) {
                    TextView labelView = (TextView) mActivity.findViewById(actionLabelId);
                    if (labelView != null) {
                        // A null text leaves the label empty, which hides the badge below.
                        String purified = "";
                        if (text != null) {
                            // Buang format warna SA-MP engine seperti ~r~, ~w~, ~g~, dsb
                            purified = text.replaceAll("~[a-zA-Z]~", "").trim();
                            // Buang format kotak/kurung notifikasi seperti [Y] di awal teks
                            Pattern bracketPattern = Pattern.compile("\\[([A-Za-z0-9]+)\\]\\s*(.*)");
                            // The pattern must match the whole string: "[Y] Buka" keeps "Buka",
                            // while "Buka [Y]" is left unchanged. "~r~[Y] Buka" loses the color
                            // code first and then the bracket.
                            Matcher bracketMatcher = bracketPattern.matcher(purified);
                            if (bracketMatcher.matches()) {
                                purified = bracketMatcher.group(2).trim();
                            }
                        }

                        // A label that is empty after cleaning is not written; the old text stays,
                        // and only the badge is hidden.
                        if (!purified.isEmpty()) {
                            labelView.setText(purified);
                            if (actionBadgeId != 0) {
                                View badge = mActivity.findViewById(actionBadgeId);
                                if (badge != null) badge.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (actionBadgeId != 0) {
                                View badge = mActivity.findViewById(actionBadgeId);
                                if (badge != null) badge.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Pastikan tombol terlihat
                container.setVisibility(View.VISIBLE);
                // The target scale comes from hand_scale clamped to 50–200 percent. For example, a
                // stored 250 becomes 2.0.
                final SharedPreferences prefs = mActivity.getSharedPreferences(HUD_RENDER_PREFS, Context.MODE_PRIVATE);
                final int scalePct = clampInt(prefs.getInt("hand_scale", 100), 50, 200);
                final float scale = scalePct / 100f;
                container.setVisibility(View.VISIBLE);
                // applyHandButtonSettings posts, so its direct scale and position settings run
                // after this animation starts; they set the same scale from the same preference.
                applyHandButtonSettings();
                container.animate().alpha(1f).scaleX(scale).scaleY(scale).setDuration(200).start();
            } catch (Throwable t) {
                Log.w(TAG, "[TEXTUI] Error showing native action touch UI", t);
            }
        });
    }

    /**
     * Posted. It animates only when the container is currently VISIBLE: it fades to alpha 0 and
     * 70% scale over 150 ms and is then set to GONE. A second call during the fade starts the
     * animation again.
     */
    public void hideNativeActionTouchUi() {
        mMainHandler.post(() -> {
            try {
                if (mActivity == null) return;
                int actionContainerId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                if (actionContainerId != 0) {
                    View container = mActivity.findViewById(actionContainerId);
                    if (container != null && container.getVisibility() == View.VISIBLE) {
                        container.animate().alpha(0f).scaleX(0.7f).scaleY(0.7f).setDuration(150).withEndAction(() -> {
                            container.setVisibility(View.GONE);
                        }).start();
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[TEXTUI] Error hiding native action touch UI", t);
            }
        });
    }

    /**
     * Sends an action by three independent paths, each with its own catch: the native method, a
     * public onClickButton(int) on the activity's class found by reflection, and a synthetic key
     * press. A failure in one path does not stop the others.
     */
    public void sendActionButtonSafely(int action) {
        if (mActivity == null) return;
        try {
            nativeTriggerAction(action);
        } catch (Throwable t) {
            Log.w(TAG, "[VICE-KEY] nativeTriggerAction failed: " + t.getMessage());
        }
        try {
            // getMethod finds only public methods; if the activity has none with this name, the
            // call is skipped without a log.
            java.lang.reflect.Method remoteMethod = mActivity.getClass().getMethod("onClickButton", int.class);
            remoteMethod.invoke(mActivity, action);
        } catch (Throwable ignored) {
        }

        // Only five action codes map to key codes. KEY_HORN and any other code send no key event,
        // and keyCode stays 0.
        int keyCode = 0;
        if (action == KEY_YES) {
            keyCode = KeyEvent.KEYCODE_Y;
        } else if (action == KEY_SECONDARY_ATTACK) {
            keyCode = KeyEvent.KEYCODE_F;
        } else if (action == KEY_ENTER_PASSENGER) {
            keyCode = KeyEvent.KEYCODE_G;
        } else if (action == KEY_CTRL_BACK) {
            keyCode = KeyEvent.KEYCODE_H;
        } else if (action == KEY_NO) {
            keyCode = KeyEvent.KEYCODE_N;
        }

        // The key events are posted to the main thread, so they reach the activity after the
        // direct calls above. The up event carries a time 50 ms after the down event, but both are
        // dispatched at once.
        if (keyCode != 0) {
            final int finalKeyCode = keyCode;
            mMainHandler.post(() -> {
                try {
                    long downMs = SystemClock.uptimeMillis();
                    KeyEvent down = new KeyEvent(downMs, downMs, KeyEvent.ACTION_DOWN, finalKeyCode, 0);
                    KeyEvent up = new KeyEvent(downMs, downMs + 50, KeyEvent.ACTION_UP, finalKeyCode, 0);
                    mActivity.dispatchKeyEvent(down);
                    mActivity.dispatchKeyEvent(up);
                } catch (Throwable t) {
                    Log.w(TAG, "[VICE-KEY] dispatchKeyEvent failed: " + t.getMessage());
                }
            });
        }
    }

    /**
     * Stored as given, without trimming or uppercasing; triggerActionHandTouch normalizes it when
     * it reads it.
     */
    public void setCurrentActionKey(String key) {
        this.mCurrentActionKey = key;
    }

    public String getCurrentActionKey() {
        return mCurrentActionKey;
    }

    /**
     * The flag is set before posting, so a close already queued will skip releasing the chat. The
     * chat is raised to elevation 150, above the 110 used for chat input, and is made modal.
     */
    public void openChatSettingsOverlay() {
        mChatSettingsOpen = true;
        mMainHandler.post(() -> {
            try {
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View chatContainer = mActivity.findViewById(chatSlot.containerId);
                    if (chatContainer != null) {
                        chatContainer.setVisibility(View.VISIBLE);
                        chatContainer.bringToFront();
                        chatContainer.setElevation(150f);
                    }
                }

                WebView chatWebView = ensureOverlayConfigured("chat");
                if (chatWebView != null) {
                    chatWebView.setVisibility(View.VISIBLE);
                    chatWebView.bringToFront();
                    chatWebView.setElevation(150f);
                    chatWebView.setFocusable(true);
                    chatWebView.setFocusableInTouchMode(true);
                    chatWebView.requestFocus();

                    // Clearing the interactive bounds before entering modal mode makes the whole
                    // WebView take touches, not only the regions set earlier.
                    if (chatWebView instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWebView = (TouchThroughWebView) chatWebView;
                        ttWebView.clearInteractiveBounds();
                        ttWebView.setModalMode(true);
                        ttWebView.setInteractive(true);
                        ttWebView.setTouchPassThrough(false);  // modal: consume touches, allow interaction inside WebView
                    }

                    evaluateSafeJs("chat", "ViceSideChatSync", null, "{\"type\":\"openSettingsPanel\"}");
                }
            } catch (Throwable t) {
                Log.w(TAG, "[CHAT] Error opening chat settings", t);
            }
        });
    }

    // ==================== HUD ACTION EDITOR (EDIT POSISI TOMBOL) ====================

    private FrameLayout mHudActionEditorOverlay = null;
    /**
     * Editor working copy of button positions as percent pairs, where -1 means the layout default.
     * mOriginalPositions holds separate arrays read when the editor opened; Batal copies them
     * back. Drags store new arrays, so they never change the originals.
     */
    private final Map<String, int[]> mEditorPositions = new HashMap<>();
    private final Map<String, int[]> mOriginalPositions = new HashMap<>();
    private int mEditorButtonScale = 100;
    private int mOriginalButtonScale = 100;
    private int mEditorHandScale = 100;
    private int mOriginalHandScale = 100;
    private String mEditorHandColor = "#FFFFFF";
    private String mOriginalHandColor = "#FFFFFF";
    /**
     * Lets closeHudActionEditor hide the hand button again if it was only shown for editing.
     */
    private boolean mWasHandTouchVisibleBeforeEditor = false;

    /**
     * Posted, and it returns at once if an editor is already open. It loads the scales, color and
     * positions from both preference files, covers the control container with a full-size overlay,
     * and adds the drag handles after layout. Leaving goes through closeHudActionEditor.
     */
    public void openHudActionEditor() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            try {
                if (mHudActionEditorOverlay != null) return;

                // The shortcut menu and the toggle overlay are closed so they do not cover the
                // editor.
                collapseHudShortcutMenu();
                hideOverlay("toggle");

                // The button scale is clamped to 50–150 and the hand scale to 50–200, the same
                // ranges applyActionButtonPositions and applyHandButtonSettings use.
                SharedPreferences prefs = mActivity.getSharedPreferences(ACTION_BUTTON_PREFS, Context.MODE_PRIVATE);
                SharedPreferences renderPrefs = mActivity.getSharedPreferences(HUD_RENDER_PREFS, Context.MODE_PRIVATE);
                mEditorButtonScale = clampInt(prefs.getInt("size_percent", 100), 50, 150);
                mOriginalButtonScale = mEditorButtonScale;
                mEditorHandScale = clampInt(renderPrefs.getInt("hand_scale", 100), 50, 200);
                mOriginalHandScale = mEditorHandScale;
                // A null or blank stored color falls back to white.
                mEditorHandColor = renderPrefs.getString("hand_color", "#FFFFFF");
                if (mEditorHandColor == null || mEditorHandColor.trim().isEmpty()) mEditorHandColor = "#FFFFFF";
                mOriginalHandColor = mEditorHandColor;
                mEditorPositions.clear();
                mOriginalPositions.clear();

                String[] keys = {ACTION_CHAT, ACTION_RADIAL, ACTION_Y, ACTION_H, ACTION_HANDSUP, ACTION_VEH_LOCK, ACTION_HAND_TOUCH, ACTION_WEAPON_SWITCH, ACTION_RADIO_MIC, ACTION_POINT};
                for (String key : keys) {
                    int xPercent = prefs.getInt(key + "_x", -1);
                    int yPercent = prefs.getInt(key + "_y", -1);
                    // The hand position is taken from HUD_RENDER_PREFS when present, falling back
                    // to the hand_touch_x and hand_touch_y values in ACTION_BUTTON_PREFS, and then
                    // to -1.
                    if (ACTION_HAND_TOUCH.equals(key)) {
                        xPercent = renderPrefs.getInt("hand_position_x", xPercent);
                        yPercent = renderPrefs.getInt("hand_position_y", yPercent);
                    }
                    // Each map gets its own array, so editing one copy does not change the other.
                    mOriginalPositions.put(key, new int[]{xPercent, yPercent});
                    mEditorPositions.put(key, new int[]{xPercent, yPercent});
                }

                // The overlay goes into hud_native_controls_container, or into the window's decor
                // view when that container is missing.
                int containerId = mActivity.getResources().getIdentifier("hud_native_controls_container", "id", mActivity.getPackageName());
                ViewGroup parent = containerId != 0 ? (ViewGroup) mActivity.findViewById(containerId) : null;
                if (parent == null) parent = (ViewGroup) mActivity.getWindow().getDecorView();

                // Clickable so taps on empty areas are consumed by the overlay instead of reaching
                // the buttons under it. The elevation puts it above the raised chat and hud views.
                mHudActionEditorOverlay = new FrameLayout(mActivity);
                mHudActionEditorOverlay.setClickable(true);
                mHudActionEditorOverlay.setFocusable(true);
                mHudActionEditorOverlay.setBackgroundColor(Color.argb(125, 4, 3, 10));
                mHudActionEditorOverlay.setElevation(dpToPx(160));
                parent.addView(mHudActionEditorOverlay, new FrameLayout.LayoutParams(-1, -1));
                mHudActionEditorOverlay.bringToFront();

                int actionContainerId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                if (actionContainerId != 0) {
                    View actionContainer = mActivity.findViewById(actionContainerId);
                    if (actionContainer != null) {
                        // The hand button is forced visible and opaque, with a sample key and
                        // label, so it can be positioned even when no prompt is active.
                        mWasHandTouchVisibleBeforeEditor = actionContainer.getVisibility() == View.VISIBLE;
                        actionContainer.setVisibility(View.VISIBLE);
                        actionContainer.setAlpha(1f);
                        
                        int badgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());
                        if (badgeId != 0) {
                            View badge = mActivity.findViewById(badgeId);
                            if (badge != null) badge.setVisibility(View.VISIBLE);
                        }
                        int labelId = mActivity.getResources().getIdentifier("hud_action_label", "id", mActivity.getPackageName());
                        if (labelId != 0) {
                            TextView label = (TextView) mActivity.findViewById(labelId);
                            if (label != null) label.setText("Interaksi");
                        }
                        int keyId = mActivity.getResources().getIdentifier("hud_action_key", "id", mActivity.getPackageName());
                        if (keyId != 0) {
                            TextView key = (TextView) mActivity.findViewById(keyId);
                            if (key != null) key.setText("Y");
                        }
                        applyHandButtonSettings();
                    }
                }

                // The overlay has no size until it is laid out, so the handles are added in a
                // posted task; the local copy lets that task see whether the overlay was replaced
                // in the meantime.
                FrameLayout currentOverlay = mHudActionEditorOverlay;
                currentOverlay.post(() -> populateHudActionEditorOverlay(currentOverlay));
                Toast.makeText(mActivity, "Geser kotak tombol, lalu tekan Simpan.", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                Log.e(TAG, "[EDITOR] Error opening HUD action editor", t);
            }
        });
    }

    /**
     * Adds one drag handle per control and then the toolbar, in this order, so the toolbar is
     * drawn above the handles.
     */
    private void populateHudActionEditorOverlay(FrameLayout overlay) {
        // Skips a stale overlay that was replaced by rebuildHudActionEditor or closed before this
        // task ran.
        if (mHudActionEditorOverlay != overlay) return;
        // Without a size no handles are added, and no later retry is scheduled.
        if (overlay.getWidth() <= 0 || overlay.getHeight() <= 0) return;

        addHudEditorDragHandle(overlay, "CHAT", ACTION_CHAT, "open_chat_button");
        addHudEditorDragHandle(overlay, "RADIAL", ACTION_RADIAL, "btn_shortcuts_main");
        addHudEditorDragHandle(overlay, "Y", ACTION_Y, "hud_y");
        addHudEditorDragHandle(overlay, "F", ACTION_H, "hud_f");
        addHudEditorDragHandle(overlay, "ANGKAT\nTANGAN", ACTION_HANDSUP, "hud_handsup");
        addHudEditorDragHandle(overlay, "KUNCI", ACTION_VEH_LOCK, "vehicle_lock_butt");
        addHudEditorDragHandle(overlay, "TANGAN\n(HAND)", ACTION_HAND_TOUCH, "hud_action_touch_container");
        addHudEditorDragHandle(overlay, "WEAPON", ACTION_WEAPON_SWITCH, "hud_weapon_switch");
        addHudEditorDragHandle(overlay, "RADIO", ACTION_RADIO_MIC, "hud_radio_mic");
        addHudEditorDragHandle(overlay, "TUNJUK", ACTION_POINT, "hud_point");
        addHudEditorToolbar(overlay);
    }

    /**
     * Adds a labeled handle over one control. A control without a saved position gets a percentage
     * derived from where it is now, and that value is stored. The handle is at least 48×44 dp
     * (62×56 dp for the hand), or the control's size times the scale when larger.
     */
    private void addHudEditorDragHandle(FrameLayout overlay, String label, String actionKey, String targetIdName) {
        int targetId = mActivity.getResources().getIdentifier(targetIdName, "id", mActivity.getPackageName());
        if (targetId == 0) return;
        View target = mActivity.findViewById(targetId);
        if (target == null) return;

        boolean isHand = ACTION_HAND_TOUCH.equals(actionKey);
        float scale = (isHand ? mEditorHandScale : mEditorButtonScale) / 100f;
        int[] saved = mEditorPositions.get(actionKey);
        int leftPct = saved != null && saved[0] >= 0 ? saved[0] : -1;
        int topPct = saved != null && saved[1] >= 0 ? saved[1] : -1;

        // Percent of the free space on each axis. For an overlay 1000 px wide and a control 100 px
        // wide at x = 450, the free width is 900, so leftPct = 450 × 100 / 900 = 50.
        if (leftPct < 0 || topPct < 0) {
            int re_w = Math.max(1, target.getWidth());
            int re_h = Math.max(1, target.getHeight());
            float maxXRe = Math.max(1f, overlay.getWidth() - re_w);
            float maxYRe = Math.max(1f, overlay.getHeight() - re_h);
            leftPct = clampInt(Math.round((target.getX() * 100f) / maxXRe), 0, 100);
            topPct = clampInt(Math.round((target.getY() * 100f) / maxYRe), 0, 100);
            int[] updated = new int[]{leftPct, topPct};
            mEditorPositions.put(actionKey, updated);
        }

        // Outside the hand case, a control smaller than 38 dp counts as 38 dp before scaling, and
        // the result is then raised to at least 48×44 dp.
        int baseHandleW = dpToPx(48);
        int baseHandleH = dpToPx(44);
        int w = Math.max(baseHandleW, Math.round(Math.max(dpToPx(38), target.getWidth()) * scale));
        int h = Math.max(baseHandleH, Math.round(Math.max(dpToPx(38), target.getHeight()) * scale));
        if (isHand) {
            w = Math.max(dpToPx(62), Math.round(Math.max(dpToPx(56), target.getWidth()) * scale));
            h = Math.max(dpToPx(56), Math.round(Math.max(dpToPx(56), target.getHeight()) * scale));
        }

        TextView handle = new TextView(mActivity);
        handle.setText(label);
        handle.setTextColor(Color.WHITE);
        handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isHand ? 10f : 11f);
        handle.setGravity(Gravity.CENTER);
        handle.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable bg = new GradientDrawable();
        
        // The hand handle's border uses the current editor color; if that color cannot be parsed,
        // the border is white.
        if (isHand) {
            bg.setColor(Color.argb(195, 24, 28, 44)); // Khas elegan biru gelap untuk tangan
            int strokeColor = Color.WHITE;
            try { strokeColor = Color.parseColor(mEditorHandColor); } catch (Throwable ignored) {}
            bg.setStroke(dpToPx(2.5f), strokeColor);
            bg.setCornerRadius(dpToPx(12));
        } else {
            bg.setColor(Color.argb(175, 87, 35, 138));
            bg.setStroke(dpToPx(2), Color.parseColor("#C084FC"));
            bg.setCornerRadius(dpToPx(10));
        }
        handle.setBackground(bg);

        // The margins use the same percent-of-free-space rule as the drag code. A 100 px handle at
        // 50% in a 1000 px overlay gets a left margin of 450.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        int margin_slack_w = Math.max(0, overlay.getWidth() - w);
        int margin_slack_h = Math.max(0, overlay.getHeight() - h);
        lp.leftMargin = Math.round((margin_slack_w * leftPct) / 100f);
        lp.topMargin = Math.round((margin_slack_h * topPct) / 100f);
        overlay.addView(handle, lp);

        // Moves the handle and the real control together. The real control's position is
        // recomputed from the same percentages on every move event.
        handle.setOnTouchListener(new View.OnTouchListener() {
            float dX, dY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Keeps the offset between the finger and the handle's origin, so the handle
                    // does not jump under the finger when a drag starts.
                    dX = event.getRawX() - v.getX();
                    dY = event.getRawY() - v.getY();
                    v.bringToFront();
                    return true;
                }
                // The handle is kept inside the overlay, and its position is turned back into
                // percentages with the formula used for the margins, so reopening the editor
                // places it where it was left.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float x = event.getRawX() - dX;
                    float y = event.getRawY() - dY;
                    x = Math.max(0, Math.min(overlay.getWidth() - v.getWidth(), x));
                    y = Math.max(0, Math.min(overlay.getHeight() - v.getHeight(), y));
                    v.setX(x);
                    v.setY(y);

                    float max_re_x = Math.max(1f, overlay.getWidth() - v.getWidth());
                    float max_re_y = Math.max(1f, overlay.getHeight() - v.getHeight());
                    int nx = clampInt(Math.round((x * 100f) / max_re_x), 0, 100);
                    int ny = clampInt(Math.round((y * 100f) / max_re_y), 0, 100);
                    // Each move stores a new array; mOriginalPositions keeps the old one for
                    // Batal.
                    mEditorPositions.put(actionKey, new int[]{nx, ny});
                    float currentScale = (isHand ? mEditorHandScale : mEditorButtonScale) / 100f;
                    setActionViewPosition(target, nx, ny, currentScale);
                    // The shortcut menu copies the main button's translation, so it keeps the same
                    // offset from the button while it is dragged.
                    if (ACTION_RADIAL.equals(actionKey)) {
                        int menuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
                        if (menuId != 0) {
                            View menu = mActivity.findViewById(menuId);
                            if (menu != null) {
                                menu.setTranslationX(target.getTranslationX());
                                menu.setTranslationY(target.getTranslationY());
                            }
                        }
                    }
                    return true;
                }
                // Up and cancel are consumed, so the drag ends cleanly; any other action returns
                // false.
                return event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            }
        });
    }

    /**
     * Builds the bottom toolbar. The buttons, in order, cycle the hand scale, cycle the hand
     * color, cycle the button scale, cancel, reset, and save.
     */
    private void addHudEditorToolbar(FrameLayout overlay) {
        LinearLayout toolbar = new LinearLayout(mActivity);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER);
        toolbar.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(235, 18, 10, 26));
        bg.setCornerRadius(dpToPx(14));
        toolbar.setBackground(bg);

        TextView scalePlus = createHudEditorButton("Tangan: " + mEditorHandScale + "%");
        TextView colorBtn = createHudEditorButton("Warna Tangan");
        TextView scaleMinus = createHudEditorButton("Tombol: " + mEditorButtonScale + "%");
        TextView cancel = createHudEditorButton("Batal");
        TextView reset = createHudEditorButton("Reset");
        TextView save = createHudEditorButton("Simpan");

        toolbar.addView(scalePlus);
        toolbar.addView(colorBtn);
        toolbar.addView(scaleMinus);
        toolbar.addView(cancel);
        toolbar.addView(reset);
        toolbar.addView(save);

        // Finds the current scale among the presets and moves to the next one, wrapping around:
        // 100 becomes 115, and 150 becomes 70. A scale that is not a preset, such as 60, starts
        // from index 2 and becomes 115.
        int[] handScalePresets = {70, 85, 100, 115, 130, 150};
        scalePlus.setOnClickListener(v -> {
            int index = 2;
            for (int i = 0; i < handScalePresets.length; i++) {
                if (handScalePresets[i] == mEditorHandScale) {
                    index = i;
                    break;
                }
            }
            // After each change the preview is applied to the real views and the whole editor is
            // rebuilt, so the handles take the new size.
            index = (index + 1) % handScalePresets.length;
            mEditorHandScale = handScalePresets[index];
            applyEditorHandPreview();
            Toast.makeText(mActivity, "Ukuran tangan: " + mEditorHandScale + "%", Toast.LENGTH_SHORT).show();
            rebuildHudActionEditor();
        });

        // The colors and their names share indexes; a color that is not in the list starts at
        // index 0, so it moves to cyan.
        String[] handColors = {"#FFFFFF", "#00E5FF", "#22C55E", "#F59E0B", "#EF4444", "#A855F7", "#F97316"};
        String[] handColorNames = {"Putih", "Cyan", "Hijau", "Emas", "Merah", "Ungu", "Oranye"};
        colorBtn.setOnClickListener(v -> {
            int index = 0;
            for (int i = 0; i < handColors.length; i++) {
                if (handColors[i].equalsIgnoreCase(mEditorHandColor)) {
                    index = i;
                    break;
                }
            }
            index = (index + 1) % handColors.length;
            mEditorHandColor = handColors[index];
            applyEditorHandPreview();
            Toast.makeText(mActivity, "Warna tangan: " + handColorNames[index], Toast.LENGTH_SHORT).show();
            rebuildHudActionEditor();
        });

        // Same cycling as the hand scale, over five presets; 130 wraps back to 70.
        int[] buttonScalePresets = {70, 85, 100, 115, 130};
        scaleMinus.setOnClickListener(v -> {
            int index = 2;
            for (int i = 0; i < buttonScalePresets.length; i++) {
                if (buttonScalePresets[i] == mEditorButtonScale) {
                    index = i;
                    break;
                }
            }
            index = (index + 1) % buttonScalePresets.length;
            mEditorButtonScale = buttonScalePresets[index];
            applyEditorButtonPreview();
            Toast.makeText(mActivity, "Ukuran tombol: " + mEditorButtonScale + "%", Toast.LENGTH_SHORT).show();
            rebuildHudActionEditor();
        });

        cancel.setOnClickListener(v -> closeHudActionEditor(false));
        // Reset changes only the editor state and the live views; nothing is written until Simpan.
        // Positions become -1, so the rebuilt handles take their places from the controls' default
        // layout.
        reset.setOnClickListener(v -> {
            mEditorButtonScale = 100;
            mEditorHandScale = 100;
            mEditorHandColor = "#FFFFFF";
            String[] resetKeys = {ACTION_CHAT, ACTION_RADIAL, ACTION_Y, ACTION_H, ACTION_HANDSUP, ACTION_VEH_LOCK, ACTION_HAND_TOUCH, ACTION_WEAPON_SWITCH, ACTION_RADIO_MIC, ACTION_POINT};
            for (String key : resetKeys) mEditorPositions.put(key, new int[]{-1, -1});
            // Translations and scale are cleared first, so the rebuilt handles read the controls
            // at their unmoved layout places.
            resetAllButtonPositionsToDefault();
            applyHandButtonSettings();
            Toast.makeText(mActivity, "Posisi tombol direset ke bawaan.", Toast.LENGTH_SHORT).show();
            rebuildHudActionEditor();
        });
        save.setOnClickListener(v -> closeHudActionEditor(true));

        // The horizontal scroll lets six 92 dp buttons fit on narrow screens; the bar sits
        // centered, 16 dp above the bottom edge.
        HorizontalScrollView scroller = new HorizontalScrollView(mActivity);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        scroller.addView(toolbar, new FrameLayout.LayoutParams(-2, -2));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dpToPx(16);
        lp.leftMargin = dpToPx(8);
        lp.rightMargin = dpToPx(8);
        overlay.addView(scroller, lp);
        scroller.bringToFront();
    }

    /**
     * Every toolbar button has the same fixed size of 92×38 dp, with 4 dp side margins.
     */
    private TextView createHudEditorButton(String text) {
        TextView button = new TextView(mActivity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(92), dpToPx(38));
        lp.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        button.setLayoutParams(lp);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#8B3DFF"));
        bg.setCornerRadius(dpToPx(10));
        button.setBackground(bg);
        return button;
    }

    /**
     * Replaces the overlay with a new one in the same parent and fills it again after layout, so
     * every handle is rebuilt with the current scales and color.
     */
    private void rebuildHudActionEditor() {
        if (mHudActionEditorOverlay == null) return;
        ViewGroup parent = (ViewGroup) mHudActionEditorOverlay.getParent();
        if (parent != null) parent.removeView(mHudActionEditorOverlay);
        mHudActionEditorOverlay = null;

        mHudActionEditorOverlay = new FrameLayout(mActivity);
        mHudActionEditorOverlay.setClickable(true);
        mHudActionEditorOverlay.setFocusable(true);
        mHudActionEditorOverlay.setBackgroundColor(Color.argb(125, 4, 3, 10));
        mHudActionEditorOverlay.setElevation(dpToPx(160));
        parent.addView(mHudActionEditorOverlay, new FrameLayout.LayoutParams(-1, -1));
        mHudActionEditorOverlay.bringToFront();
        FrameLayout currentOverlay = mHudActionEditorOverlay;
        currentOverlay.post(() -> populateHudActionEditorOverlay(currentOverlay));
    }

    public void closeHudActionEditor(boolean save) {
        // The check runs before posting, so calling this with no open editor does nothing.
        if (mActivity == null || mHudActionEditorOverlay == null) return;
        mMainHandler.post(() -> {
            try {
                // Saving writes every non-negative editor position, including hand_touch, to
                // ACTION_BUTTON_PREFS, together with size_percent. commit writes the values before
                // returning, so the reapply step below reads them.
                if (save) {
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences(ACTION_BUTTON_PREFS, Context.MODE_PRIVATE).edit();
                    for (Map.Entry<String, int[]> entry : mEditorPositions.entrySet()) {
                        if (entry.getValue() == null || entry.getValue()[0] < 0 || entry.getValue()[1] < 0) continue;
                        editor.putInt(entry.getKey() + "_x", entry.getValue()[0]);
                        editor.putInt(entry.getKey() + "_y", entry.getValue()[1]);
                        Log.i(TAG, "[EDITOR-SAVE] " + entry.getKey() + " -> (" + entry.getValue()[0] + "%, " + entry.getValue()[1] + "%)");
                    }
                    editor.putInt("size_percent", mEditorButtonScale);
                    boolean commitResult1 = editor.commit();
                    Log.i(TAG, "[EDITOR-SAVE] ACTION_BUTTON_PREFS committed=" + commitResult1);

                    // Save hand properties
                    int[] handPos = mEditorPositions.get(ACTION_HAND_TOUCH);
                    // The hand position is also written to HUD_RENDER_PREFS, -1 included, where
                    // applyHandButtonSettings reads it.
                    int hx = handPos != null ? handPos[0] : -1;
                    int hy = handPos != null ? handPos[1] : -1;
                    boolean commitResult2 = mActivity.getSharedPreferences(HUD_RENDER_PREFS, Context.MODE_PRIVATE).edit()
                            .putInt("hand_position_x", hx)
                            .putInt("hand_position_y", hy)
                            .putInt("hand_scale", mEditorHandScale)
                            .putString("hand_color", mEditorHandColor)
                            .commit();
                    Log.i(TAG, "[EDITOR-SAVE] HUD_RENDER_PREFS committed=" + commitResult2);

                    Toast.makeText(mActivity, "Posisi tombol berhasil disimpan.", Toast.LENGTH_SHORT).show();
                } else {
                    // Cancel restores the values read when the editor opened and reapplies the
                    // saved preferences to the views, undoing the live previews.
                    mEditorButtonScale = mOriginalButtonScale;
                    mEditorHandScale = mOriginalHandScale;
                    mEditorHandColor = mOriginalHandColor;
                    for (Map.Entry<String, int[]> entry : mOriginalPositions.entrySet()) {
                        mEditorPositions.put(entry.getKey(), entry.getValue());
                    }
                    applyActionButtonPositions();
                    applyHandButtonSettings();
                    Toast.makeText(mActivity, "Perubahan dibatalkan.", Toast.LENGTH_SHORT).show();
                }

                // A hand button that was hidden before editing is hidden again.
                if (!mWasHandTouchVisibleBeforeEditor) {
                    hideNativeActionTouchUi();
                }

                if (mHudActionEditorOverlay != null) {
                    ViewGroup parent = (ViewGroup) mHudActionEditorOverlay.getParent();
                    if (parent != null) parent.removeView(mHudActionEditorOverlay);
                    mHudActionEditorOverlay = null;
                }
                // The controls are repositioned from the stored preferences, and then the toggle
                // overlay the editor came from is shown again.
                applyActionButtonPositions();
                showOverlay("toggle", true);
            } catch (Throwable t) {
                Log.e(TAG, "[EDITOR] Error closing HUD action editor", t);
            }
        });
    }

    /**
     * Scales a control around its center and moves it by translation so its scaled box sits at the
     * given percentages of the container. If the container or the view is not laid out yet, it
     * tries again in a task posted to the container, and keeps doing so until layout is done.
     * Negative percentages restore the layout position.
     */
    private void setActionViewPosition(View view, int xPercent, int yPercent, float scale) {
        if (view == null || mActivity == null) return;
        int containerId = mActivity.getResources().getIdentifier("hud_native_controls_container", "id", mActivity.getPackageName());
        View parent = containerId != 0 ? mActivity.findViewById(containerId) : null;
        if (parent == null) parent = mActivity.getWindow().getDecorView();

        float pw = parent.getWidth();
        float ph = parent.getHeight();
        // Percentages need real sizes, so a zero size or an unlaid view defers the whole call.
        if (pw <= 0f || ph <= 0f || !view.isLaidOut() || view.getWidth() <= 0) {
            parent.post(() -> setActionViewPosition(view, xPercent, yPercent, scale));
            return;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
        // -1 on either axis means no saved position: the scale is kept, and the view goes back to
        // its layout place.
        if (xPercent < 0 || yPercent < 0) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            return;
        }

        // Worked case: container 1000×500, view 100×50 with left 20, scale 1.2, x 50%. visualW =
        // 120, targetLeft = 880 × 0.5 = 440, pivot padding = −10, translationX = 440 − 20 + 10 =
        // 430. The scaled left edge then lands at 440.
        float visualW = Math.max(1f, view.getWidth()) * scale;
        float visualH = Math.max(1f, view.getHeight()) * scale;
        float targetLeft = Math.max(0f, pw - visualW) * clampInt(xPercent, 0, 100) / 100f;
        float targetTop = Math.max(0f, ph - visualH) * clampInt(yPercent, 0, 100) / 100f;
        float pivotPaddingLeft = (view.getWidth() - visualW) / 2f;
        float pivotPaddingTop = (view.getHeight() - visualH) / 2f;
        // getLeft and getTop are relative to the view's own parent, so the result matches the
        // container only when that parent starts at the container's origin.
        view.setTranslationX(targetLeft - view.getLeft() - pivotPaddingLeft);
        view.setTranslationY(targetTop - view.getTop() - pivotPaddingTop);
    }

    /**
     * Posted. The size and opacity from ACTION_BUTTON_PREFS are applied to nine buttons, the
     * shortcut menu follows the main button, and then the hand button settings are applied. The
     * button scale is clamped to 50–150 and the opacity to 20–100 percent, defaulting to 92.
     */
    public void applyActionButtonPositions() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            try {
                SharedPreferences prefs = mActivity.getSharedPreferences(ACTION_BUTTON_PREFS, Context.MODE_PRIVATE);
                int scalePercent = clampInt(prefs.getInt("size_percent", 100), 50, 150);
                int opacityPercent = clampInt(prefs.getInt("opacity_percent", 92), 20, 100);
                float scale = scalePercent / 100f;
                float opacity = opacityPercent / 100f;

            // The hand container is not in this list; applyHandButtonSettings places it from
            // HUD_RENDER_PREFS.
            applySingleButtonPosition(ACTION_CHAT, "open_chat_button", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_RADIAL, "btn_shortcuts_main", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_Y, "hud_y", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_H, "hud_f", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_HANDSUP, "hud_handsup", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_VEH_LOCK, "vehicle_lock_butt", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_WEAPON_SWITCH, "hud_weapon_switch", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_RADIO_MIC, "hud_radio_mic", prefs, scale, opacity);
            applySingleButtonPosition(ACTION_POINT, "hud_point", prefs, scale, opacity);

                // The menu copies the main button's translation, so it stays next to that button
                // when the button is moved.
                int shortcutId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                int menuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
                if (shortcutId != 0 && menuId != 0) {
                    View shortcut = mActivity.findViewById(shortcutId);
                    View menu = mActivity.findViewById(menuId);
                    if (shortcut != null && menu != null) {
                        menu.setTranslationX(shortcut.getTranslationX());
                        menu.setTranslationY(shortcut.getTranslationY());
                    }
                }
                applyHandButtonSettings();
            } catch (Throwable t) {
                Log.w(TAG, "[CONTROLS] Error applying action button positions", t);
            }
        });
    }

    /**
     * The alpha is always applied. A saved position is used only when both keys exist and both
     * values are at least 0; otherwise the view keeps its layout place at the given scale.
     */
    private void applySingleButtonPosition(String key, String viewName, SharedPreferences prefs, float scale, float opacity) {
        int viewId = mActivity.getResources().getIdentifier(viewName, "id", mActivity.getPackageName());
        if (viewId == 0) return;
        View view = mActivity.findViewById(viewId);
        if (view == null) return;

        view.setAlpha(opacity);
        if (prefs.contains(key + "_x") && prefs.contains(key + "_y")) {
            int xPercent = prefs.getInt(key + "_x", -1);
            int yPercent = prefs.getInt(key + "_y", -1);
            if (xPercent >= 0 && yPercent >= 0) {
                setActionViewPosition(view, xPercent, yPercent, scale);
                return;
            }
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /**
     * Resets the nine buttons to scale 1 at their layout places; the hand container is not
     * included.
     */
    private void resetAllButtonPositionsToDefault() {
        if (mActivity == null) return;
        String[] ids = {"open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f", "hud_handsup", "vehicle_lock_butt", "hud_weapon_switch", "hud_radio_mic", "hud_point"};
        for (String viewName : ids) {
            int viewId = mActivity.getResources().getIdentifier(viewName, "id", mActivity.getPackageName());
            if (viewId == 0) continue;
            View view = mActivity.findViewById(viewId);
            if (view == null) continue;
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }

    /**
     * Posted. It positions and scales the hand container from HUD_RENDER_PREFS, using its layout
     * place when no position is saved, and tints the hand icon. A color that cannot be parsed
     * leaves the icon's current tint.
     */
    public void applyHandButtonSettings() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            try {
                SharedPreferences prefs = mActivity.getSharedPreferences(HUD_RENDER_PREFS, Context.MODE_PRIVATE);
                int xPercent = prefs.getInt("hand_position_x", -1);
                int yPercent = prefs.getInt("hand_position_y", -1);
                int scalePercent = clampInt(prefs.getInt("hand_scale", 100), 50, 200);
                String color = prefs.getString("hand_color", "#FFFFFF");

                // Apply layout and scale to container
                int containerId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                if (containerId != 0) {
                    View container = mActivity.findViewById(containerId);
                    if (container != null) {
                        float scale = scalePercent / 100f;
                        // Both coordinates must be at least 0; a single -1 sends the container
                        // back to its layout place.
                        if (xPercent >= 0 && yPercent >= 0) {
                            setActionViewPosition(container, xPercent, yPercent, scale);
                        } else {
                            container.setScaleX(scale);
                            container.setScaleY(scale);
                            container.setTranslationX(0f);
                            container.setTranslationY(0f);
                        }
                    }
                }

                // Apply custom color to hand icon
                int iconId = mActivity.getResources().getIdentifier("hud_action_hand_icon", "id", mActivity.getPackageName());
                if (iconId != 0) {
                    ImageView icon = (ImageView) mActivity.findViewById(iconId);
                    if (icon != null && color != null && !color.trim().isEmpty()) {
                        try {
                            // SRC_IN replaces the icon's own colors with the chosen color, keeping
                            // its shape.
                            int parsedColor = Color.parseColor(color.trim());
                            icon.setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN);
                        } catch (Throwable ignored) {
                            // Invalid color string
                        }
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[HAND] Error applying hand button settings", t);
            }
        });
    }

    /**
     * Shows the editor's hand scale, position and color on the real views without saving them. It
     * runs directly, so it expects the main thread, where the toolbar calls it.
     */
    private void applyEditorHandPreview() {
        int containerId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
        View container = containerId != 0 ? mActivity.findViewById(containerId) : null;
        int[] pos = mEditorPositions.get(ACTION_HAND_TOUCH);
        if (container != null) {
            setActionViewPosition(container, pos != null ? pos[0] : -1, pos != null ? pos[1] : -1, mEditorHandScale / 100f);
        }
        int iconId = mActivity.getResources().getIdentifier("hud_action_hand_icon", "id", mActivity.getPackageName());
        if (iconId != 0) {
            ImageView icon = (ImageView) mActivity.findViewById(iconId);
            if (icon != null) {
                try {
                    icon.setColorFilter(Color.parseColor(mEditorHandColor.trim()), PorterDuff.Mode.SRC_IN);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Applies the editor's button scale and positions to the nine buttons in step; the two arrays
     * pair keys with view names by index.
     */
    private void applyEditorButtonPreview() {
        String[] keys = {ACTION_CHAT, ACTION_RADIAL, ACTION_Y, ACTION_H, ACTION_HANDSUP, ACTION_VEH_LOCK, ACTION_WEAPON_SWITCH, ACTION_RADIO_MIC, ACTION_POINT};
        String[] names = {"open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f", "hud_handsup", "vehicle_lock_butt", "hud_weapon_switch", "hud_radio_mic", "hud_point"};
        for (int i = 0; i < keys.length; i++) {
            int viewId = mActivity.getResources().getIdentifier(names[i], "id", mActivity.getPackageName());
            View view = viewId != 0 ? mActivity.findViewById(viewId) : null;
            int[] pos = mEditorPositions.get(keys[i]);
            if (view != null) {
                setActionViewPosition(view, pos != null ? pos[0] : -1, pos != null ? pos[1] : -1, mEditorButtonScale / 100f);
            }
        }
    }

    /**
     * Limits value to min–max; for example clampInt(250, 50, 200) gives 200.
     */
    private int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Rounds dp times the screen density, for example 16 dp at density 2.75 gives 44 px.
     */
    private int dpToPx(float dp) {
        if (mActivity == null) return Math.round(dp);
        return Math.round(dp * mActivity.getResources().getDisplayMetrics().density);
    }
}
