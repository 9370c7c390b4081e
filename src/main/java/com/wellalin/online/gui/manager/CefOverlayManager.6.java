package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Places the overlay WebViews and the Flutter menus over the native HUD. View work runs on the
 * main thread, so callers from other threads go through mMainHandler.
 */
public final class CefOverlayManager {
    /**
     * Static, so every instance reads the same duty flags. They are passed to both the Flutter
     * radial and the radial page script.
     */
    private static volatile boolean sEmsDuty;
    private static volatile boolean sPoliceDuty;

    /**
     * Hidden once when the Flutter inventory opens. Unlike the keep-aside views, they are not
     * hidden again if something shows them while it stays open.
     */
    private static final String[] INVENTORY_ASIDE_ONCE = {
        "framewebradial", "framewebweaponwheel", "framewebcell",
        "framewebyoutube", "framewebradio", "framewebemote",
    };
    // Asset names accepted by readInventoryAsset: image keys or i18n bundles.
    private static final java.util.regex.Pattern INVENTORY_ASSET =
        java.util.regex.Pattern.compile("[a-z0-9_]{1,80}|(gm|ui)\\.(en|tl|ar)");

    // State
    private final Activity mActivity;
    private final Handler mMainHandler;
    private Object mBridgeInstance;

    // Media viewport fractions inside framewebcell.
    private float mMediaLeft = 0f;
    private float mMediaTop = 0f;
    private float mMediaWidth = 1f;
    private float mMediaHeight = 1f;

    /**
     * Insertion order decides the order in which hideAllOverlays hides the slots. Unlike the maps
     * below, this map is not concurrent.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new java.util.LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();

    private boolean mActionPromptRequested = false;
    private boolean mExternalMediaVisible = false;
    /**
     * Stays -1 until a dialog outside the excluded ids has been handled.
     */
    private volatile int genericDialogResponseWireId = -1;

    private volatile boolean mRadialPageNext;
    private volatile boolean mFlutterRadialOpen;
    private boolean mRadialLifted;
    private float mRadialSavedZ;

    private volatile String mRadialMenuName = "main";

    private String mLastVehLockJson;

    private boolean mUiInventory;

    private ViewTreeObserver.OnPreDrawListener mInventoryAsideWatch;
    private ExecutorService mInventoryAssets;
    private int mInventoryCloseSerial;

    private boolean mInventoryWebShow;

    private final List<View> mInventoryKeepAside = new ArrayList<>();

    private final List<View> mInventoryHidden = new ArrayList<>();

    /** Configuration for an overlay slot. */
    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        /**
         * 0 means the id is not resolved yet. Lookups check for 0 before calling findViewById.
         */
        public int containerId;
        public int placeholderId;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

        public SlotConfig(String name, String containerName, String placeholderName,
                          String assetPath, boolean touchThrough, boolean immediate,
                          boolean opaque, int initialScale) {
            this.name = name;
            this.containerName = containerName;
            this.placeholderName = placeholderName;
            this.assetPath = assetPath;
            this.touchThrough = touchThrough;
            this.immediate = immediate;
            this.opaque = opaque;
            this.initialScale = initialScale;
            this.containerId = 0;
            this.placeholderId = 0;
        }
    }

    /**
     * Set the media viewport rectangle as fractions of framewebcell.
     * Non-finite or non-positive sizes are ignored.
     */
    public void setMediaViewport(float left, float top, float width, float height) {
        // Bad input is rejected before posting, so the stored fractions are never NaN or infinite.
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(width) || Float.isNaN(height)
                || Float.isInfinite(left) || Float.isInfinite(top)
                || Float.isInfinite(width) || Float.isInfinite(height)
                || width <= 0f || height <= 0f) {
            return;
        }
        mMainHandler.post(() -> {
            // Left and top are clamped to 0..0.99, and the size to what is left of the cell, but
            // never below 0.01. Example: left 0.8 with width 0.5 gives width 0.2. Top 1.2 becomes
            // 0.99, and the height becomes 0.01.
            mMediaLeft = Math.max(0f, Math.min(0.99f, left));
            mMediaTop = Math.max(0f, Math.min(0.99f, top));
            mMediaWidth = Math.max(0.01f, Math.min(1f - mMediaLeft, width));
            mMediaHeight = Math.max(0.01f, Math.min(1f - mMediaTop, height));
            applyMediaViewport();
        });
    }

    /** Look up a view by its resource id name, or null when there is none. */
    private View namedView(String name) {
        int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
        return id == 0 ? null : mActivity.findViewById(id);
    }

    private void applyMediaViewport() {
        View cell = namedView("framewebcell");
        View youtube = namedView("framewebyoutube");
        // Before the cell is laid out its size is 0, so nothing is applied until a later call.
        if (cell == null || youtube == null || cell.getWidth() <= 0 || cell.getHeight() <= 0
                || !(youtube.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        // Example: a 1000x500 px cell with width 0.5 and height 1 gives a 500x500 px video area.
        int width = Math.max(1, Math.round(cell.getWidth() * mMediaWidth));
        int height = Math.max(1, Math.round(cell.getHeight() * mMediaHeight));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) youtube.getLayoutParams();
        // The cell's own X and Y are added, so the margins are measured from where the cell sits
        // in its parent.
        int left = Math.round(cell.getX() + cell.getWidth() * mMediaLeft);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.START;
        // Start and left margins get the same offset and the end margin is cleared, so no earlier
        // margin value remains.
        params.setMarginStart(left);
        params.setMarginEnd(0);
        params.leftMargin = left;
        params.topMargin = Math.round(cell.getY() + cell.getHeight() * mMediaTop);
        youtube.setLayoutParams(params);

        // Back button strip: a share of the video height, at least 24dp.
        int backHeight = Math.max(dpToPx(24f), Math.round(0.088f * height));
        View backButton = namedView("youtube_back_button");
        View screen = namedView("framewebyoutube_screen");
        if (backButton != null && backButton.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
            backParams.height = backHeight;
            backButton.setLayoutParams(backParams);
        }
        if (screen != null && screen.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams) screen.getLayoutParams();
            screenParams.bottomMargin = backHeight;
            screen.setLayoutParams(screenParams);
        }
        // 5.2% of the video height: a 500 px video gets a 26 px radius on both frames.
        float cornerRadius = height * 0.052f;
        if (youtube instanceof RoundedClipFrameLayout) {
            ((RoundedClipFrameLayout) youtube).setCornerRadiusPx(cornerRadius);
        }
        if (screen instanceof RoundedClipFrameLayout) {
            ((RoundedClipFrameLayout) screen).setCornerRadiusPx(cornerRadius);
        }
    }

    /** Hide the native action prompt while external media is shown. */
    private void suppressActionPromptForMedia() {
        // Only acts while external media is shown. Otherwise the prompt keeps its state.
        if (!mExternalMediaVisible) {
            return;
        }
        View prompt = namedView("hud_action_touch_container");
        if (prompt != null) {
            // Any running animation is cancelled first so it does not keep working on the prompt
            // after it is set GONE.
            prompt.animate().cancel();
            prompt.setVisibility(View.GONE);
        }
    }

    /** Show the phone overlay. */
    public void showPhoneOverlay() {
        showOverlay("phone", true);
    }

    public void hidePhoneOverlay() {
        hideOverlay("phone");
    }

    public void showRadialOverlay() {
        showRadialMenu("main");
    }

    public void showRadialMenu(final String menu) {
        mRadialMenuName = (menu == null || menu.isEmpty()) ? "main" : menu;
        showOverlay("radial", true);
    }

    public void hideRadialOverlay() {
        hideOverlay("radial");
    }

    /** Arguments for the Flutter radial handler. */
    private Map<String, Object> radialArgs(String menu, String payload) {
        Map<String, Object> args = new HashMap<>();
        args.put("menu", (menu == null || menu.isEmpty()) ? "main" : menu);
        args.put("policeDuty", sPoliceDuty);
        args.put("emsDuty", sEmsDuty);
        String lang = "id";
        try {
            lang = mActivity.getSharedPreferences("hud_render_settings", Context.MODE_PRIVATE)
                .getString("language", "id");
        } catch (Throwable ignored) {}
        // The language is lowercased and trimmed. A null value or a failed preference read gives
        // "id".
        args.put("lang", lang == null ? "id" : lang.toLowerCase(Locale.ROOT).trim());
        if (payload != null) args.put("payload", payload);
        return args;
    }

    private void showRadialPage(String menu) {
        mRadialMenuName = (menu == null || menu.isEmpty()) ? "main" : menu;
        mRadialPageNext = true;
        showOverlay("radial", true);
    }

    private boolean radialPageVisible() {
        WebView web = mWebViews.get("radial");
        return web != null && web.getVisibility() == View.VISIBLE;
    }

    /** Raise the HUD filter layer above its saved Z while the Flutter radial is open. */
    private void liftFlutterForRadial(boolean lift) {
        // Repeated calls are ignored. Lifting twice would save the already lifted Z and lose the
        // original.
        if (lift == mRadialLifted) {
            return;
        }
        View filter = hudFilter();
        // With no filter view the flag stays unchanged, so a later call tries again.
        if (filter == null) {
            return;
        }
        if (lift) {
            mRadialSavedZ = filter.getTranslationZ();
            filter.setTranslationZ(mRadialSavedZ + 1f);
        } else {
            filter.setTranslationZ(mRadialSavedZ);
        }
        mRadialLifted = lift;
    }

    /** Send radial state to Flutter; fall back to the radial page when Flutter does not take it. */
    private void syncRadial(String payload) {
        // The callback gets false when Flutter does not handle the call. The radial page is then
        // shown and fed the same payload.
        invokeUi("radialSync", radialArgs("main", payload), ok -> {
            if (ok) return;
            Log.w("CefOverlayManager", "[RADIAL] Flutter did not take radialSync, radial page instead");
            showRadialPage("main");
            evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", payload);
        });
    }

    private void onFlutterRadialState(final boolean open, final boolean closed) {
        mMainHandler.post(() -> {
            mFlutterRadialOpen = open;
            liftFlutterForRadial(open);
            // When Flutter opens its radial while the radial page is visible, the page and its
            // container are hidden so only one radial is on screen.
            if (open && radialPageVisible()) {
                SlotConfig cfg = mSlotConfigs.get("radial");
                View container = cfg != null && cfg.containerId != 0
                    ? mActivity.findViewById(cfg.containerId) : null;
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                WebView web = mWebViews.get("radial");
                if (web != null) web.setVisibility(View.GONE);
            }
            // Only reported when Flutter is not open and says it was closed.
            if (!open && closed) {
                dispatchRuntimeCommand("/pcoverlayclosed radial");
            }
        });
    }

    private void onRadialAction(String action, Object value) {
        // Without a bridge instance, every action is dropped.
        if (action == null || mBridgeInstance == null) return;
        try {
            switch (action) {
                case "phone":
                    mBridgeInstance.getClass().getMethod("openPhone").invoke(mBridgeInstance);
                    break;
                case "inventory":
                    mBridgeInstance.getClass().getMethod("openInventory").invoke(mBridgeInstance);
                    break;
                case "control":
                    if (value instanceof Number) {
                        mBridgeInstance.getClass()
                            .getMethod("radialControlAction", int.class)
                            .invoke(mBridgeInstance, ((Number) value).intValue());
                    }
                    break;
                case "ui":
                    if (value instanceof String) {
                        mBridgeInstance.getClass()
                            .getMethod("radialUiAction", String.class)
                            .invoke(mBridgeInstance, (String) value);
                    }
                    break;
                case "hear":
                    if (value instanceof Number) {
                        // Reads the current audio settings and replaces only the fourth value.
                        // Keys that are missing default to 100.
                        org.json.JSONObject audio = new org.json.JSONObject(String.valueOf(
                            mBridgeInstance.getClass().getMethod("getAudioSettings").invoke(mBridgeInstance)));
                        mBridgeInstance.getClass()
                            .getMethod("saveAudioSettings", int.class, int.class, int.class, int.class)
                            .invoke(mBridgeInstance,
                                audio.optInt("sfxVolume", 100), audio.optInt("radioVolume", 100),
                                audio.optInt("micVolume", 100), ((Number) value).intValue());
                    }
                    break;
                default:
                    android.util.Log.w("CefOverlayManager", "[RADIAL] unknown action " + action);
                    break;
            }
        } catch (Throwable t) {
            // Any reflection failure, such as a missing method, is logged and not thrown.
            android.util.Log.w("CefOverlayManager", "[RADIAL] action " + action + " failed", t);
        }
    }

    /** Open the radial page on a menu and let the page open the given popup itself. */
    private void openRadialPagePopup(String menu, final String popupId) {
        mMainHandler.post(() -> {
            String safeMenu = (menu != null && !menu.isEmpty()) ? menu : "main";
            showRadialPage(safeMenu);
            // Menu and popup id are quoted with JSONObject.quote. The script returns false without
            // acting if the page functions are not defined yet.
            final String script =
                "(function(){if(typeof window.openPopup!=='function'||typeof window.ViceSideRadialOpenMenu!=='function')return false;"
                + "window.ViceSideRadialOpenMenu(" + JSONObject.quote(safeMenu) + "," + sEmsDuty + "," + sPoliceDuty + ");"
                + "window.openPopup(" + JSONObject.quote(popupId == null ? "" : popupId) + ");"
                + "return true;})();";
            // Posted again so it runs after any work that showRadialPage queued on the main
            // thread.
            mMainHandler.post(() -> {
                final WebView web = mWebViews.get("radial");
                if (web == null) return;
                Runnable op = () -> deliverSnapshot("radial", web, script, 0);
                // Until the page reports ready, the call is queued under "radial" instead of being
                // run.
                if (Boolean.TRUE.equals(mPageReady.get("radial"))) {
                    op.run();
                } else {
                    mPendingSnapshots.putOrdered("radial", op);
                }
            });
        });
    }

    // ============================================================
    // INVENTORY HANDLERS
    // ============================================================

    /** Show the inventory overlay. */
    public void showInventoryOverlay() {
        showOverlay("inventory", true);
    }

    public void hideInventoryOverlay() {
        hideOverlay("inventory");
    }

    private boolean inventoryWebOnScreen() {
        // Counts as on screen only if the WebView exists and its container is VISIBLE.
        if (!mWebViews.containsKey("inventory")) return false;
        SlotConfig cfg = mSlotConfigs.get("inventory");
        View container = cfg != null && cfg.containerId != 0
            ? mActivity.findViewById(cfg.containerId) : null;
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    private Map<String, Object> inventoryUiArgs(String json, boolean show) {
        Map<String, Object> args = new HashMap<>();
        args.put("json", json);
        args.put("open", show);
        String lang = "id";
        double uiScale = 1.0;
        try {
            SharedPreferences sp = mActivity.getSharedPreferences("hud_render_settings", Context.MODE_PRIVATE);
            lang = sp.getString("language", "id");
            // A failed read keeps the defaults "id" and 1.0, or keeps a language value that was
            // already read.
            uiScale = sp.getFloat("global_ui_scale", 1.0f);
        } catch (Throwable ignored) {}
        args.put("lang", lang);
        args.put("uiScale", uiScale);
        return args;
    }

    private void routeInventory(String json, boolean show) {
        if (inventoryWebOnScreen()) {
            // Already open: refresh the web page directly.
            inventoryToWeb(json, show);
            return;
        }
        // The JSON is still pushed to the page in the fallback. Only the show flag is dropped once
        // the serial has changed.
        final int serial = mInventoryCloseSerial; // a close landing meanwhile aborts the fallback
        invokeUi("inventorySync", inventoryUiArgs(json, show), ok -> {
            if (ok) return;
            inventoryToWeb(json, show && serial == mInventoryCloseSerial);
        });
    }

    private void inventoryToWeb(String json, boolean show) {
        if (show) showInventoryWeb();
        if (json != null) {
            evaluateSafeJs("inventory", "ViceSideInventorySync",
                "NewsRpInventorySetContents", json);
        }
    }

    /**
     * The flag is true only while showOverlay runs. finally clears it even if showOverlay throws.
     */
    private void showInventoryWeb() {
        mInventoryWebShow = true;
        try {
            showOverlay("inventory", true);
        } finally {
            mInventoryWebShow = false;
        }
    }

    private void openInventoryUi() {
        routeInventory(mLastPayloads.get("inventory"), true);
    }

    private void closeInventoryUi() {
        // Bumping the serial stops any routeInventory fallback that is still waiting from showing
        // the page.
        mInventoryCloseSerial++;
        invokeUi("closeInventory", null, ok -> { });
    }

    /**
     * Flutter inventory open state. While open, the native views listed for it are set INVISIBLE
     * and kept so by a pre-draw listener; on close the views hidden this way are made visible again.
     */
    public void onUiInventory(boolean open) {
        mMainHandler.post(() -> {
            // The same state twice is ignored, so the views are not collected again and the
            // listener is not added twice.
            if (open == mUiInventory) {
                return;
            }
            mUiInventory = open;
            ViewTreeObserver observer = mActivity.getWindow().getDecorView().getViewTreeObserver();
            if (open) {
                mInventoryKeepAside.clear();
                for (String name : INVENTORY_ASIDE) {
                    View view = namedView(name);
                    if (view != null) {
                        mInventoryKeepAside.add(view);
                    }
                }
                View root = namedView("main_fl_root");
                if (root instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) root;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        CharSequence description = child.getContentDescription();
                        // Children of main_fl_root that are WaypointHudView, or whose content
                        // description is exactly "Peta", are also kept aside.
                        if (child instanceof WaypointHudView
                                || description != null && "Peta".contentEquals(description)) {
                            mInventoryKeepAside.add(child);
                        }
                    }
                }
                for (String name : INVENTORY_ASIDE_ONCE) {
                    inventoryAside(namedView(name));
                }
                keepInventoryAside();
                if (mInventoryAsideWatch == null) {
                    // Runs before every draw and hides again any kept-aside view that other code
                    // made visible. It returns true so the frame is still drawn.
                    mInventoryAsideWatch = () -> {
                        if (mUiInventory) {
                            keepInventoryAside();
                        }
                        return true;
                    };
                    observer.addOnPreDrawListener(mInventoryAsideWatch);
                }
                Log.i("CefOverlayManager", "[INV] Flutter inventory open (" + mInventoryHidden.size() + " views aside)");
            } else {
                if (mInventoryAsideWatch != null) {
                    // removeOnPreDrawListener throws on an observer that is no longer alive, so it
                    // is only called on a live one.
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(mInventoryAsideWatch);
                    }
                    mInventoryAsideWatch = null;
                }
                for (View view : mInventoryHidden) {
                    // Only views still INVISIBLE are shown again. A view set GONE meanwhile keeps
                    // that state.
                    if (view.getVisibility() == View.INVISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                View prompt = namedView("hud_action_touch_container");
                // The prompt goes back to GONE unless an action prompt was requested while it was
                // hidden.
                if (prompt != null && mInventoryHidden.contains(prompt) && !mActionPromptRequested) {
                    prompt.setVisibility(View.GONE);
                }
                if (mLastVehLockJson != null) {
                    updateNativeVehicleLockButton(mLastVehLockJson);
                }
                mInventoryHidden.clear();
                mInventoryKeepAside.clear();
                Log.i("CefOverlayManager", "[INV] Flutter inventory closed, views back");
            }
        });
    }

    /** Hide a visible view and remember it so it can be restored. */
    private void inventoryAside(View view) {
        // Only VISIBLE views are taken, so views that were already hidden are not shown on
        // restore. The contains check prevents duplicates, since this runs on every frame.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        if (!mInventoryHidden.contains(view)) {
            mInventoryHidden.add(view);
        }
    }

    private void keepInventoryAside() {
        for (View view : mInventoryKeepAside) {
            inventoryAside(view);
        }
    }

    /** Answer a Flutter asset request with the asset's bytes, or null when the name is not accepted or unreadable. */
    private void readInventoryAsset(String name, Object result) {
        // The Result class is looked up by reflection. If it is missing, the request is never
        // answered.
        Method success;
        try {
            success = Class.forName("io.flutter.plugin.common.MethodChannel$Result").getMethod("success", Object.class);
        } catch (Throwable t) {
            Log.w("CefOverlayManager", "[INV] no Flutter result class", t);
            return;
        }
        // The whole name must match. Anything else, including null, is answered with null at once.
        if (name == null || !INVENTORY_ASSET.matcher(name).matches()) {
            try {
                success.invoke(result, new Object[]{null});
            } catch (Throwable ignored) {}
            return;
        }
        // Only the i18n form contains a dot. "gm.tl" becomes interfaces/shared/i18n/gm.tl.js, and
        // "item_1" becomes interfaces/inventario/images/item_1.png.
        final String path = name.indexOf('.') > 0
            ? "interfaces/shared/i18n/" + name + ".js"
            : "interfaces/inventario/images/" + name + ".png";
        if (mInventoryAssets == null) {
            // One daemon thread, created on first use, so reads run one at a time and never keep
            // the process alive.
            mInventoryAssets = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "vs-inventory-assets");
                thread.setDaemon(true);
                return thread;
            });
        }
        mInventoryAssets.execute(() -> {
            byte[] bytes = null;
            try (InputStream in = mActivity.getAssets().open(path)) {
                // available() is only an estimate, so the buffer starts at 1024 bytes or more and
                // grows as needed.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, in.available()));
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                bytes = out.toByteArray();
            } catch (Throwable ignored) {}
            final byte[] answer = bytes;
            // The answer is always posted back to the main thread.
            mMainHandler.post(() -> {
                try {
                    success.invoke(result, new Object[]{answer});
                } catch (Throwable t) {
                    Log.w("CefOverlayManager", "[INV] asset answer failed", t);
                }
            });
        });
    }

    // ============================================================
    // PUBLIC API
    // ============================================================

    /** Hide all overlays except hud, textui and chat, and close the Flutter menus. */
    public void hideAllOverlays() {
        // Everything except hud, textui and chat is hidden, compared without case.
        for (String name : mSlotConfigs.keySet()) {
            if (!"hud".equalsIgnoreCase(name) && !"textui".equalsIgnoreCase(name)
                    && !"chat".equalsIgnoreCase(name)) {
                hideOverlay(name);
            }
        }
        // Each Flutter close is posted on its own. The results are ignored.
        mMainHandler.post(() -> invokeUi("closeEmoteMenu", null, ok -> { }));
        mMainHandler.post(() -> resetDealerUi(true));
        mMainHandler.post(() -> {
            String[] calls = {"vsWeaponWheelClose", "vsAtmHide", "vsVendingHide", "vsScoreboardHide", "vsKnockHide"};
            for (int i = 0; i < 5; i++) {
                invokeUi(calls[i], null, ok -> { });
            }
        });
    }

    /** Evaluate JavaScript in an overlay. */
    public void evaluateJavascript(String name, String script) {
        mMainHandler.post(() -> {
            // A null WebView means the script is dropped.
            WebView web = ensureOverlayConfigured(name);
            if (web != null) {
                web.evaluateJavascript(script, null);
            }
        });
    }

    // ============================================================
    // DIALOG HANDLING
    // ============================================================

    /** Handle custom dialog from client. */
    public boolean handleCustomDialog(int dialogId, String content) {
        return handleCustomDialog(dialogId, 0, content);
    }

    /** Handle dialog with button and item index. */
    public boolean handleDialog(int dialogId, int itemOrResult, String content) {
        return handleCustomDialog(dialogId, itemOrResult, content);
    }

    /** Handle custom dialog from client. */
    public boolean handleCustomDialog(int dialogId, int itemOrResult, String content) {
        // Only 20000–20261 plus 20300 and 20302 are handled. Others return false so the caller
        // handles them.
        boolean special = dialogId == 20300 || dialogId == 20302;
        if (!special && (dialogId < 20000 || dialogId > 20261)) {
            return false;
        }
        // Record the id for the generic response unless it is one of the listed dialogs.
        if (!special && dialogId != 20040 && dialogId != 20050
                && dialogId != 20160 && dialogId != 20190
                && dialogId != 20196 && dialogId != 20200
                && dialogId != 20220 && dialogId != 20230
                && dialogId != 20240 && dialogId != 20245
                && dialogId != 20246 && dialogId != 20247
                && dialogId != 20248 && dialogId != 20249
                && dialogId != 20250 && dialogId != 20251
                && dialogId != 20252 && dialogId != 20256
                && dialogId != 20257 && dialogId != 20258
                && dialogId != 20259 && dialogId != 20261
                && dialogId != 20253) {
            // Written on the caller's thread. For the excluded ids, the previously recorded id is
            // kept.
            genericDialogResponseWireId = dialogId;
        }
        final String text = content == null ? "" : content;
        mMainHandler.post(() -> {
            try {
                processDialogOnUiThread(dialogId, itemOrResult, text);
            } catch (Throwable t) {
                Log.e("CefOverlayManager", "[CEF] Error processing dialog ID=" + dialogId, t);
            }
        });
        // Returns true once posted. Failures in processing are only logged.
        return true;
    }

}
