package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CefOverlayManager {

    public static class SlotConfig {
        public final String  name;
        public final String  containerName;
        public final String  placeholderName;
        public final String  assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

        public SlotConfig(String name, String containerName, String placeholderName,
                          String assetPath, boolean touchThrough, boolean immediate,
                          boolean opaque, int initialScale) {
            this.name            = name;
            this.containerName   = containerName;
            this.placeholderName = placeholderName;
            this.assetPath       = assetPath;
            this.touchThrough    = touchThrough;
            this.immediate       = immediate;
            this.opaque          = opaque;
            this.initialScale    = initialScale;
        }

        /**
         * Zero means the id is not resolved. Lookups then treat the slot as having no container.
         */
        public int containerId   = 0;
        public int placeholderId = 0;
    }

    private final Activity mActivity;
    private final Handler  mMainHandler;
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, String>  mLastPayloads  = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady     = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();

    private volatile int genericDialogResponseWireId = -1;
    private long mButtonLockCdSec = 0;
    private volatile boolean mChatSettingsOpen = false;
    private boolean mExternalMediaVisible;
    private boolean mClientMenuOpen;
    private String mLastVehLockJson;
    private boolean mWeaponWheelWebShow;

    private Object mBridgeInstance;

    /**
     * Values are 0 for idle, 1 for awaiting Flutter and 2 for open. Only onDealerOpenAnswer moves
     * the state from 1 to 2.
     */
    private int mDealerUi = 0;                                   // 0 idle, 1 awaiting Flutter, 2 open
    private int mDealerAsk;                                      // epoch → hasil request-show basi ditolak
    private final java.util.ArrayList<Object[]> mDealerQueue
            = new java.util.ArrayList<>();                       // {wireId,payload} selagi mDealerUi==1
    private final java.util.ArrayList<View> mDealerHiddenViews
            = new java.util.ArrayList<>();
    /**
     * Reschedules itself every 250 ms only while the state is 2, so views shown later are hidden
     * again. Any other state stops the loop.
     */
    private final Runnable mDealerWatch = new Runnable() {       // jaga overlay lain tetap tersembunyi saat Flutter terbuka
        @Override public void run() {
            if (mDealerUi != 2) return;
            dealerOverlaysAside();
            mMainHandler.postDelayed(this, 250);
        }
    };

    private static final String[] DEALER_KEEP_VIEWS = {
            "framewebuikit", "framewebnotify", "framewebdialog", "framewebscoreboard",
            "framewebtoggle", "ui_layout", "d_main", "player_trace_id"
    };

    private static final Set<String> CREATE_ON_SYNC = new HashSet<>(
            Arrays.asList("phone", "inventory"));

    private static final Set<String> SMALL_SCREEN_COVERS = new HashSet<>(Arrays.asList(
            "ATM", "VENDING", "SCOREBOARD", "WEAPONS", "TRUNK", "BURSA", "BENGKEL", "MODSHOP"));

    private final Set<String> mSkippedSyncLogged = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private MapLocationPanel mMapLocationPanel;

    private FrameLayout mHudActionEditorOverlay = null;
    private boolean     mHudEditorOpen;

    private volatile boolean mHudGateClosed;

    private boolean mGameSettingsRequested;

    /**
     * The native path goes first, and the pending generic dialog wire id is cleared only when it
     * succeeds. The reflected bridge call gets "" in place of a null input.
     */
    private void sendBridgeDialogResponse(int dialogId, int button, int listItem, String input) {
        if (sendNativeDialogResponse(dialogId, button, listItem, input)) {
            genericDialogResponseWireId = -1;
            return;
        }
        if (null == mBridgeInstance) {
            Log.w("CefOverlayManager", "[CEF] No bridge for dialog " + dialogId + " response");
            return;
        }
        try {
            java.lang.reflect.Method m = mBridgeInstance.getClass().getMethod(
                    "sendDialogResponse", int.class, int.class, int.class, String.class);
            m.invoke(mBridgeInstance, dialogId, button, listItem, input != null ? input : "");
        } catch (Throwable t) {
            Log.e("CefOverlayManager", "[CEF] Dialog " + dialogId + " response failed", t);
        }
    }

    /**
     * Slot lookups use lowercase keys. The second function name is tried only when the first is
     * not defined on the page.
     */
    private void dispatchPayloadToSlot(String slot, String payload) {
        SlotConfig sc = mSlotConfigs.get(slot.toLowerCase());
        if (null == sc) {
            return;
        }

        switch (sc.name) {
            case "hud":
                evaluateSafeJs("hud", "ViceSideHudSync", null, payload);
                break;
            case "phone":
                evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", payload);
                break;
            case "inventory":
                evaluateSafeJs("inventory", "ViceSideInventorySync",
                        "NewsRpInventorySetContents", payload);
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
            case "scoreboard":
                evaluateSafeJs("scoreboard", "ViceSideScoreboard.setData", null, payload);
                break;
            case "uikit":
                evaluateSafeJs("uikit", "ViceSideUiKitSync",
                        "ViceSideUIKitSync", payload);
                break;
            default:
                break;
        }
    }

    /**
     * The cooldown counts whole seconds. A click at second 100 sets the limit to 102, so further
     * clicks at 100 and 101 are ignored. The real gap is therefore between 1 and 2 seconds.
     */
    public void dispatchVehicleLockButton() {
        long now = System.currentTimeMillis() / 1000;
        if (mButtonLockCdSec > now) {
            Log.d("CefOverlayManager", "[CEF] Vehicle lock button click ignored due to cooldown");
            return;
        }
        mButtonLockCdSec = now + 2;
        dispatchRuntimeCommand("/vehlockbtn");
    }

    private void dealerMenuPacket(int wireId, String payload) {
        if (routeDealerMenu(wireId, payload)) return;
        menuWebView(wireId, payload);
    }

    /**
     * Every packet updates the stored payload, but only wire id 20114 makes the overlay visible.
     * Other ids only sync its content.
     */
    private void menuWebView(int wireId, String payload) {
        mLastPayloads.put("menu", payload);
        if (wireId == 20114) showOverlay("menu", true);
        evaluateSafeJs("menu", "ViceSideMenuSync", null, payload);
    }

    /**
     * Unparsable payloads yield "", so they never count as dealership or close packets.
     */
    private static String menuPayloadUi(String payload) {
        try {
            return new org.json.JSONObject(payload.trim()).optString("ui", "");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns true when the packet was consumed here. While an open request waits for Flutter
     * (state 1), every menu packet is queued in arrival order and replayed by onDealerOpenAnswer.
     */
    private boolean routeDealerMenu(int wireId, String payload) {
        if (mDealerUi == 1) {
            mDealerQueue.add(new Object[]{wireId, payload});
            return true;
        }
        String ui = menuPayloadUi(payload);
        boolean isDealer = "dealership".equals(ui);

        if (wireId == 20114 && isDealer) {
            boolean reuse = (mDealerUi == 2); // dealer sudah terbuka
            // Bumping the epoch makes any answer still due from an earlier open request stale. The
            // timeout posted below makes sure a silent Flutter side falls back to the menu WebView
            // after 2 s.
            final int ask = ++mDealerAsk;
            mDealerUi = 1;
            mMainHandler.postDelayed(() -> onDealerOpenAnswer(ask, false, reuse, payload), 2000);
            invokeUi("openDealer", payload, taken -> onDealerOpenAnswer(ask, taken, reuse, payload));
            return true;
        }

        if (mDealerUi != 2) return false;

        if (wireId == 20115 && isDealer) { // kirim ulang paket = refresh
            invokeUi("syncDealer", payload, taken -> {
                if (!taken && mDealerUi == 2) {
                    Log.w("CefOverlayManager", "[DEALER] refresh not taken: screen gone");
                    mDealerUi = 0;
                    dealerOverlaysBack();
                }
            });
            return true;
        }
        if ("__close__".equals(ui)) { closeDealerUi(true); return true; }

        // A non-dealer menu open while the dealer is showing closes the Flutter screen. It returns
        // false so the packet is then shown in the menu WebView.
        if (wireId == 20114) {
            closeDealerUi(false);
            return false;
        }
        return false;
    }

    /**
     * Reached once from the 2000 ms timeout and once from the Flutter reply. The epoch check drops
     * whichever comes second. If Flutter accepts after a reset already returned the state to 0,
     * its screen is closed again so it does not stay open alone.
     */
    private void onDealerOpenAnswer(int ask, boolean taken, boolean reuse, String payload) {
        if (ask != mDealerAsk || mDealerUi != 1) {
            if (taken && ask == mDealerAsk && mDealerUi == 0) invokeUi("closeDealer", null, t -> {});
            return;
        }
        if (taken) {
            mDealerUi = 2;
            if (!reuse) {
                View mf = namedView("framewebmenu");
                if (mf != null && mf.getVisibility() == View.VISIBLE) hideOverlay("menu");
                Log.i("CefOverlayManager", "[DEALER] Flutter dealership screen open");
            }
            dealerOverlaysAside();
            mMainHandler.removeCallbacks(mDealerWatch);
            mMainHandler.postDelayed(mDealerWatch, 250);
        } else {
            mDealerUi = 0;
            if (reuse) { // dealer sebelumnya terbuka → tutup sisi Flutter
                invokeUi("closeDealer", null, t -> {});
                dealerOverlaysBack();
            }
            Log.i("CefOverlayManager", "[DEALER] Flutter did not take the dealership: menu WebView");
            menuWebView(20114, payload); // tampilkan lewat menu WebView
        }
        java.util.ArrayList<Object[]> batch = new java.util.ArrayList<>(mDealerQueue);
        mDealerQueue.clear();
        for (int i = 0; i < batch.size(); i++) {
            // A replayed packet can start a new dealer open and set the state back to 1. The rest
            // of the batch is then put back in the queue and replayed after that answer.
            if (mDealerUi == 1) { // masih menunggu jawaban Flutter
                mDealerQueue.addAll(batch.subList(i, batch.size()));
                break;
            }
            dealerMenuPacket((Integer) batch.get(i)[0], (String) batch.get(i)[1]);
        }
    }

    private void closeDealerUi(boolean fromServer) {
        if (mDealerUi != 2) return;
        mDealerUi = 0;
        invokeUi("closeDealer", null, t -> {});
        dealerOverlaysBack();
        Log.i("CefOverlayManager", "[DEALER] Flutter dealership screen closed"
                + (fromServer ? " (reported)" : ""));
        if (fromServer) {
            dispatchRuntimeCommand("/pcoverlayclosed menu");
        }
    }

    private void onDealerClosedByUi() {
        if (mDealerUi != 2) return;
        mDealerUi = 0;
        dealerOverlaysBack();
        Log.i("CefOverlayManager", "[DEALER] Flutter dealership screen shut itself (reported)");
        dispatchRuntimeCommand("/pcoverlayclosed menu");
    }

    /**
     * Clears queued packets first so nothing is replayed after the reset. While waiting, the epoch
     * bump makes the pending answer and its timeout stale, and Flutter is told to close in case it
     * already opened.
     */
    private void resetDealerUi(boolean fromServer) {
        mDealerQueue.clear();
        if (mDealerUi == 1) { ++mDealerAsk; mDealerUi = 0; invokeUi("closeDealer", null, t -> {}); dealerOverlaysBack(); }
        else closeDealerUi(fromServer);
    }

    /**
     * Hides every visible sibling of interfaces_frame except the keep list and SurfaceViews. Each
     * hidden view is recorded once so dealerOverlaysBack can restore exactly those. Does nothing
     * when interfaces_frame or its parent group is not found.
     */
    private void dealerOverlaysAside() {
        View add = namedView("interfaces_frame");
        if (add == null || !(add.getParent() instanceof ViewGroup)) return;
        java.util.HashSet<Integer> keep = new java.util.HashSet<>();
        for (String n : DEALER_KEEP_VIEWS) {
            int id = mActivity.getResources().getIdentifier(n, "id", mActivity.getPackageName());
            if (id != 0) keep.add(id);
        }
        ViewGroup host = (ViewGroup) add.getParent();
        for (int i = 0; i < host.getChildCount(); i++) {
            View v = host.getChildAt(i);
            if (v == add || v instanceof SurfaceView) continue;
            if (keep.contains(v.getId()) || v.getVisibility() != View.VISIBLE) continue;
            v.setVisibility(View.INVISIBLE);
            if (!mDealerHiddenViews.contains(v)) mDealerHiddenViews.add(v);
        }
    }

    /**
     * Restores only views that are still INVISIBLE, so a view hidden with GONE since then stays
     * hidden. The watch is stopped first so it cannot hide them again.
     */
    private void dealerOverlaysBack() {
        mMainHandler.removeCallbacks(mDealerWatch);
        for (View v : mDealerHiddenViews) if (v.getVisibility() == View.INVISIBLE) v.setVisibility(View.VISIBLE);
        mDealerHiddenViews.clear();
    }

    private static void EditObject_onServerPayload(String json) {
        try { com.wellalin.online.gui.editobject.EditObject.onServerPayload(json); }
        catch (Throwable t) { Log.w("CefOverlayManager", "[EDITOBJ] server payload not delivered", t); }
    }

    /**
     * A GPS command also moves the local waypoint before forwarding. Fewer than two coordinates,
     * or unparsable ones, leave it unchanged. The command is forwarded in every case, including
     * null.
     */
    private void dispatchRuntimeCommand(String commandText) {
        if (commandText != null) {
            String c = commandText.trim();
            if (c.startsWith("/gpssetcustom ")) {
                String[] p = c.split("\\s+");
                try {
                    if (p.length >= 3) {
                        WaypointHudView.setDestination(Float.parseFloat(p[1]),
                                Float.parseFloat(p[2]), "WAYPOINT");
                    }
                } catch (NumberFormatException ignored) {}
            } else if (c.equals("/cleargps")) {
                WaypointHudView.clear();
            }
        }
        try {
            Class<?> bridgeClass = Class.forName(
                    "com.wellalin.online.gui.bridge.RuntimeOverlayBridge");
            java.lang.reflect.Method m = bridgeClass.getMethod(
                    "dispatchCommand", String.class);
            m.invoke(null, commandText);
        } catch (Throwable t) {
            Log.w("CefOverlayManager", "[CEF] Failed to dispatch command: " + commandText, t);
        }
    }

    /**
     * The JSON is stored before the view lookup, even when the button does not exist. Malformed
     * JSON leaves the defaults: hidden and unlocked. The click listener is set again on every
     * update.
     */
    private void updateNativeVehicleLockButton(String json) {
        mLastVehLockJson = json;
        int id = mActivity.getResources().getIdentifier(
                "vehicle_lock_butt", "id", mActivity.getPackageName());
        if (id == 0) return;
        View btn = mActivity.findViewById(id);
        if (btn == null) return;
        boolean near = false, locked = false;
        try {
            org.json.JSONObject obj = new org.json.JSONObject(json.trim());
            near   = obj.optBoolean("near", false);
            locked = obj.optBoolean("locked", false);
        } catch (Exception e) { /* payload bukan JSON bentuk diharapkan → jaga default */ }
        btn.setVisibility(near ? View.VISIBLE : View.INVISIBLE);
        btn.setContentDescription(locked ? "Buka kunci kendaraan" : "Kunci kendaraan");
        if (btn instanceof ImageView) {
            ((ImageView) btn).setColorFilter(
                    locked ? Color.parseColor("#FF6B6B") : Color.WHITE,
                    PorterDuff.Mode.MULTIPLY);
        }
        btn.setOnClickListener(v -> dispatchVehicleLockButton());
    }

    public void evaluateSafeJs(String slot, String safeFn, String unsafeFn, String payload) {
        final String js = buildSafeJsCall(safeFn, unsafeFn, payload);
        mMainHandler.post(() -> {
            String key = slot.toLowerCase(Locale.ROOT);
            SlotConfig cfg = mSlotConfigs.get(key);

            // A lazy slot with no WebView yet, whose container is missing or not visible, returns
            // here without creating a WebView. Only the first such sync per slot is logged.
            if (null != cfg && !cfg.immediate
                    && !mWebViews.containsKey(key)
                    && !CREATE_ON_SYNC.contains(key)) {
                View container = (cfg.containerId != 0)
                        ? mActivity.findViewById(cfg.containerId) : null;
                if (null == container || container.getVisibility() != View.VISIBLE) {
                    if (mSkippedSyncLogged.add(key))
                        Log.i("CefOverlayManager", "[CEF] sync for unopened slot " + key + " kept for later");
                    return;
                }
            }

            final WebView target = ensureOverlayConfigured(slot);
            if (null == target) return;
            final Runnable delivery = () -> deliverSnapshot(key, target, js, 0);
            // Before the page reports ready, delivery is queued in order per slot, so snapshots
            // reach the page in the order they were sent.
            if (Boolean.TRUE.equals(mPageReady.get(key))) {
                delivery.run();
            } else if (!mPendingSnapshots.putOrdered(key, delivery)) {
                Log.e("CefOverlayManager", "UI snapshot queue rejected packet for " + key);
            }
        });
    }

    /**
     * Stops if the slot's WebView was replaced or the activity is going away. A JS result of
     * "false" means no handler function exists yet. It retries every 100 ms, up to 25 attempts in
     * all (about 2.4 s).
     */
    private void deliverSnapshot(String slot, WebView target, String js, int attempt) {
        if (mWebViews.get(slot) != target || mActivity.isFinishing() || mActivity.isDestroyed())
            return;
        target.evaluateJavascript(js, r -> {
            if (!"false".equals(r)) return;
            if (attempt < 24)
                mMainHandler.postDelayed(
                        () -> deliverSnapshot(slot, target, js, attempt + 1), 100);
            else
                Log.e("CefOverlayManager", "UI endpoint not ready after bounded retries: " + slot);
        });
    }

    /**
     * Each step guards against an undefined object. Example: "ViceSideScoreboard.setData" becomes
     * "(window.ViceSideScoreboard||{}).setData", which yields undefined instead of throwing.
     */
    private static String jsFunctionRef(String path) {
        String[] parts = path.split("\\.");
        String expr = "window." + parts[0];
        for (int i = 1; i < parts.length; i++)
            expr = "(" + expr + "||{})." + parts[i];
        return expr;
    }

    /**
     * The payload goes in as a string literal and is parsed as JSON when possible, otherwise
     * passed as the raw string. The script returns false when neither function exists, which
     * deliverSnapshot reads as not ready.
     */
    public static String buildSafeJsCall(String safeFn, String unsafeFn, String payload) {
        String literal = escapeForJavaScript(payload);
        StringBuilder js = new StringBuilder();
        js.append("(function(){");
        js.append("var raw=").append(literal).append(";");
        js.append("var data=raw;");
        js.append("try{data=JSON.parse(raw);}catch(e){}");
        js.append("var fn=").append(jsFunctionRef(safeFn)).append(";");
        if (null != unsafeFn && !unsafeFn.isEmpty()) {
            js.append("if(typeof fn!=='function'){fn=")
                .append(jsFunctionRef(unsafeFn)).append(";}");
        }
        js.append("if(typeof fn==='function'){fn(data);return true;}return false;");
        js.append("})();");
        return js.toString();
    }

    /**
     * Null becomes the empty literal "". U+2028 and U+2029 are escaped because they end a line in
     * older JavaScript string literals.
     */
    public static String escapeForJavaScript(String s) {
        if (null == s) return "\"\"";
        final StringBuilder out = new StringBuilder(s.length() + 32);
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '"':  out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default:
                    if (c < 0x20 || (c >= 0x7F && c <= 0x9F)) {
                        String hex = Integer.toHexString(c);
                        out.append("\\u");
                        for (int p = hex.length(); p < 4; p++) out.append('0');
                        out.append(hex);
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
        return out.toString();
    }

    public static String escapeJsString(String s) {
        return escapeForJavaScript(s);
    }

    public void toggleWeaponWheelOverlay() {
        openWeaponWheel(true);
    }

    /**
     * Matching is case-sensitive against the uppercase names.
     */
    private static boolean isSmallScreenCover(String slotName) {
        return slotName != null && SMALL_SCREEN_COVERS.contains(slotName);
    }

    private void openWeaponWheel(boolean toggleClose) {
        mMainHandler.post(() -> {
            Map<String, Object> wheel = new HashMap<>();
            wheel.put("weapons", ownedWeaponsSnapshot());
            wheel.put("toggle", toggleClose);
            // When Flutter takes the wheel, an already created WebView wheel is hidden. The map
            // check uses the lowercase key. The flag below is true only during showOverlay, and
            // finally resets it even if that throws.
            invokeUi("vsWeaponWheel", wheel, taken -> {
                if (taken) {
                    if (mWebViews.containsKey("weaponwheel")) hideOverlay("weaponWheel");
                    return;
                }
                WebView v = getWebView("weaponWheel");
                if (toggleClose && v != null && v.getVisibility() == View.VISIBLE) {
                    hideOverlay("weaponWheel");
                } else {
                    mWeaponWheelWebShow = true;
                    try { showOverlay("weaponWheel", true); }
                    finally { mWeaponWheelWebShow = false; }
                    evaluateSafeJs("weaponWheel", "NewsRpWeaponWheelSetInventory",
                            null, ownedWeaponsJson());
                }
            });
        });
    }

    /**
     * Never returns null, so callers can use the array directly, including when the native library
     * is not loaded.
     */
    private static int[] ownedWeaponsSnapshot() {
        try {
            int[] owned = nativeOwnedWeapons();
            return owned == null ? new int[0] : owned;
        }
        catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[WEAPON] native weapon list unavailable");
            return new int[0];
        }
    }

    /**
     * Falls back to the WebView scoreboard only when Flutter declines, then asks the runtime for
     * fresh data.
     */
    public void openScoreboard() {
        mMainHandler.post(() -> invokeUi("vsScoreboardOpen", null, taken -> {
            if (taken) return;
            showOverlay("scoreboard", true);
            dispatchRuntimeCommand("/scoreboardsync");
        }));
    }

    /**
     * Checks run in priority order, and the first match names the blocker. Null means nothing
     * blocks. A slot blocks only if its WebView is shown and its container is shown or not
     * configured.
     */
    String keyboardUiBlock() {
        if (mActivity == null) return "noactivity";
        if (mHudGateClosed) return "hudgate";
        if (isRuntimeLoadingUp()) return "loading";
        if (mClientMenuOpen) return "menu";
        if (mHudActionEditorOverlay != null || mHudEditorOpen) return "hudeditor";
        if (mChatSettingsOpen) return "chatsettings";
        if (mExternalMediaVisible) return "media";
        if (mMapLocationPanel != null && mMapLocationPanel.isOpen()) return "mapPanel";
        View dialog = namedView("sd_dialog_main");
        if (dialog != null && dialog.isShown()) return "dialog";
        View chatView = getWebView("chat");
        if (chatView instanceof com.wellalin.online.gui.view.TouchThroughWebView
                && chatView.isShown()
                && ((com.wellalin.online.gui.view.TouchThroughWebView) chatView).isModalMode()) {
            return "webchat";
        }
        for (String k : KEY_BLOCKING_SLOTS) {
            SlotConfig sc = mSlotConfigs.get(k.toLowerCase());
            if (sc == null) continue;
            WebView wv = mWebViews.get(sc.name.toLowerCase());
            if (wv != null && wv.isShown()) {
                View container = sc.containerId != 0
                        ? mActivity.findViewById(sc.containerId) : null;
                if (container == null || container.isShown()) return sc.name;
            }
        }
        return null;
    }

    private static final String[] KEY_BLOCKING_SLOTS = {
            "phone", "inventory", "radial", "atm", "garage", "radio",
            "knock", "clothesShop", "toggle", "emote", "charselect",
            "vending", "house", "menu", "admin", "wardrobe", "scoreboard",
            "map", "weaponWheel", "dialog", "youtubeFullscreen"
    };

    boolean keyboardMapOpen() {
        return mMapLocationPanel != null && mMapLocationPanel.isOpen();
    }

    /**
     * Calls a public no-argument method by name. Returns false when no bridge is set or the call
     * fails.
     */
    boolean keyboardBridge(String method) {
        Object bridge = mBridgeInstance;
        if (bridge == null) return false;
        try {
            bridge.getClass().getMethod(method).invoke(bridge);
            return true;
        } catch (Throwable t) {
            Log.w("CefOverlayManager", "[KEYS] bridge " + method + " failed: " + t);
            return false;
        }
    }

    /**
     * The settings view is hidden on every call, but /toggle is sent only once while the request
     * flag stays set.
     */
    private void flutterGameSettings() {
        hideGameSettings();
        if (mGameSettingsRequested) return;
        mGameSettingsRequested = true;
        dispatchRuntimeCommand("/toggle");
    }

}
