package com.wellalin.online.gui.manager;

import android.content.ComponentCallbacks2;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.wellalin.online.launcher.vice.FlutterUiHost;
import com.wellalin.online.launcher.vice.LobbyVideo;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.ValueCallback;
import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;
import com.wellalin.online.gui.editobject.EditObject;
import com.wellalin.online.gui.keybinds.KeybindsMenu;
import com.wellalin.online.gui.view.TouchThroughWebView;
import com.meldarex.mobile.game.WebViewSlotRecovery;
import java.util.Iterator;
import java.util.Locale;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import com.wellalin.online.core.ClientOptions;
import java.util.regex.Matcher;
import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executors;
import android.content.Intent;
import android.view.SurfaceView;
import com.wellalin.online.core.LegacyHudFilterLayout;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import android.graphics.Bitmap;
import android.view.TextureView;
import java.nio.charset.StandardCharsets;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import org.json.JSONArray;
import org.json.JSONTokener;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import java.nio.ByteBuffer;

/*
 * Manages the overlay web views and the native HUD views laid over the game.
 */
public final class CefOverlayManager {

    /** Layout and behaviour of one overlay web view slot. */
    public static class SlotConfig {
        /**
         * Unlike the other fields, these are mutable and start at 0.
         */
        public int containerId = 0;
        public int placeholderId = 0;
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

        public SlotConfig(String name, String containerName, String placeholderName, String assetPath,
                boolean touchThrough, boolean immediate, boolean opaque, int initialScale) {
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

    private static final String TAG = "CefOverlayManager";

    private static volatile CefOverlayManager sInstance;

    private static final float MENU_BOX_Y = 0.311f;
    private static final float MENU_BOX_X[] = {0.032f, 0.074f, 0.118f};

    private static final String MENU_BOX_PREF = "wellalin_menu_box";

    private static final float RADAR_CENTRE_X = 0.122f;
    private static final float RADAR_CENTRE_Y = 0.133f;
    private static final float RADAR_RADIUS = 0.113f;

    private static final float GAME_SETTINGS_BOTTOM = 0.95f;
    /**
     * Left and right are symmetric: 0.175 + 0.825 = 1.0, which leaves a span of 0.65 centred on
     * 0.5.
     */
    private static final float GAME_SETTINGS_LEFT = 0.175f;
    private static final float GAME_SETTINGS_RIGHT = 0.825f;
    private static final float GAME_SETTINGS_TOP = 0.3356f;
    /**
     * Less than GAME_SETTINGS_TOP by 0.0378 (0.3356 - 0.2978).
     */
    private static final float GAME_SETTINGS_TOP_UI = 0.2978f;

    public static final int KEY_YES = 1;
    public static final int KEY_SECONDARY_ATTACK = 2;

    public static final int KEY_HORN = 3;

    public static final int KEY_CTRL_BACK = 13;

    public static final int KEY_NO = 14;

    public static final int KEY_ENTER_PASSENGER = 15;

    /**
     * Static, so every instance shares it. ConcurrentHashMap rejects null keys and values.
     */
    private static final Map<String, Integer> sUiPacketSeen =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Equals Long.MIN_VALUE / 2, that is -2^62. A difference such as now minus this value stays
     * inside long range. For now = 1,700,000,000,000 ms the result is about 4.61e18, which is
     * below Long.MAX_VALUE (about 9.22e18). Long.MIN_VALUE itself would overflow to a negative
     * result.
     */
    private static volatile long sLastPinAutofill = -4611686018427387904L;

    private static volatile int sPinAutofillDialogId = -1;

    /**
     * 120,000 ms is two minutes.
     */
    private static final long PIN_AUTOFILL_INTERVAL_MS = 120_000L;

    private static volatile boolean sNativeDialogFallback;

    private static volatile int sPhoneCameraLens;

    private static final int VS_FEAT_BITS = 1592752031;

    private final Handler mMainHandler;

    /**
     * LinkedHashMap keeps slot registration order; unlike the maps below it is not synchronised.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    /**
     * These ConcurrentHashMaps reject null keys and values, so clear an entry with remove() rather
     * than put(key, null).
     */
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mConfiguredState = new ConcurrentHashMap<>();
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();
    private final InventorySyncAssembler mInventoryAssembler = InventorySyncAssembler.createInventoryAssembler();
    /**
     * Same object as mInventoryAssembler, so state changed through either name is shared.
     */
    private final InventorySyncAssembler inventorySyncAssembler = mInventoryAssembler;
    private final InventorySyncAssembler mPhoneAssembler = InventorySyncAssembler.createPhoneAssembler();
    /**
     * Same object as mPhoneAssembler, so state changed through either name is shared.
     */
    private final InventorySyncAssembler phoneSyncAssembler = mPhoneAssembler;
    private volatile int genericDialogResponseWireId = -1;
    private final Map<String, Boolean> mSlotModal = new ConcurrentHashMap<>();
    private final Set<String> mSkippedSyncLogged = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private volatile boolean mCapabilitiesSent;
    private volatile String mLastDialogPageScript;

    private static final long RENDERER_RECOVERY_DELAY_MS = 1000L;
    /**
     * Together with the 1 s delay, this allows at most three recoveries in any 60 s window.
     */
    private static final int RENDERER_RECOVERY_MAX_PER_MIN = 3;
    /**
     * Keeps slots in the order their renderer was lost.
     */
    private final Map<String, Boolean> mRendererLostSlots = new LinkedHashMap<>();
    /**
     * ArrayDeque rejects null elements.
     */
    private final ArrayDeque<Long> mRendererRecoveries = new ArrayDeque<>();
    private boolean mRendererRecoveryOnResume;
    private boolean mRendererRecoveryPosted;

    private volatile String mRadialMenuName = "main";

    private ExecutorService mInventoryAssets;

    private boolean mInventoryWebShow = false;

    private boolean mWeaponWheelWebShow = false;

    private int mInventoryCloseSerial = 0;

    private final List<View> mInventoryKeepAside = new ArrayList<>();

    private final List<View> mInventoryHidden = new ArrayList<>();

    private final List<View> mMenuHiddenViews = new ArrayList<>();

    private ViewTreeObserver.OnPreDrawListener mInventoryAsideWatch;

    private static final String[] INVENTORY_ASIDE = {
            "open_chat_button", "btn_shortcuts_main", "hud_shortcut_menu",
            "hud_y", "hud_f", "hud_handsup", "hud_point", "vehicle_lock_butt",
            "hud_weapon_switch", "hud_radio_mic", "enter_passenger",
            "hud_action_touch_container", "framewebhud", "framewebminimap",
            "framewebchat", "framewebtextui"
    };

    private static final String[] INVENTORY_ASIDE_ONCE = {
            "framewebradial", "framewebweaponwheel", "framewebcell",
            "framewebyoutube", "framewebradio", "framewebemote"
    };

    // Accepted inventory asset names: plain lower-case names, or a gm/ui language pack
    private static final Pattern INVENTORY_ASSET = Pattern.compile("[a-z0-9_]{1,80}|(gm|ui)\\.(en|tl|ar)");

    /**
     * Captures digits only, with no sign or decimal point.
     */
    private static final Pattern GPS_ACTIVE = Pattern.compile("\"gpsactive\"\\s*:\\s*(\\d+)");
    /**
     * The capture also admits forms like "1.2.3" or ".", which Double.parseDouble rejects with
     * NumberFormatException. It misses exponent and leading '+' forms.
     */
    private static final Pattern GPS_X = Pattern.compile("\"gpsx\"\\s*:\\s*(-?[0-9.]+)");
    private static final Pattern GPS_Y = Pattern.compile("\"gpsy\"\\s*:\\s*(-?[0-9.]+)");
    /**
     * Stops at the first double quote, so an escaped quote inside the label truncates it.
     * Backslash escapes stay in the captured text.
     */
    private static final Pattern GPS_LABEL = Pattern.compile("\"gpslabel\"\\s*:\\s*\"([^\"]*)\"");

    private static final Set<String> CREATE_ON_SYNC = new HashSet<>(Arrays.asList(new String[]{"phone", "inventory"}));

    /**
     * Upper-case entries; lookups are case-sensitive.
     */
    private static final Set<String> SMALL_SCREEN_COVERS = new HashSet<>(Arrays.asList(new String[]{
            "ATM", "VENDING", "SCOREBOARD", "WEAPONS", "TRUNK", "BURSA", "BENGKEL", "MODSHOP"}));

    private static final Set<String> SMALL_SCREEN_BRIDGE = new HashSet<>(Arrays.asList(new String[]{
            "getGlobalUiScale", "saveGlobalUiScale", "getLanguage", "setLanguage", "getDeviceMetrics",
            "getVoiceButtonSettings", "saveVoiceButtonSettings", "getRadarSettings", "saveRadarSettings",
            "getPhoneLayoutSettings", "savePhoneLayoutSettings", "getHudScales", "saveHudScales",
            "getActionButtonSettings", "saveActionButtonSettings", "getModpackSettings", "saveModpackSettings",
            "openHudSettings", "openHudActionEditor", "openGtaButtonEditor", "openChatUiSettings",
            "openUiKitPanel", "closeToggle"}));

    private static final String[] KEY_BLOCKING_SLOTS = {
            "phone", "inventory", "radial", "atm", "garage", "radio",
            "knock", "clothesShop", "toggle", "emote", "charselect", "vending", "house", "menu",
            "admin", "wardrobe", "scoreboard", "map", "weaponWheel", "dialog", "youtubeFullscreen"
    };

    private boolean mUiInventory = false;

    private boolean mUiMenu = false;

    private String mUiMenuTab;

    private boolean mUiPortBypass = false;

    private long mMenuRedetectBlockedUntil;

    private boolean mGameSettingsRequested;
    private boolean mGameSettingsShown;

    /**
     * Bound once so the handler can cancel it. Handler.removeCallbacks matches by identity, so a
     * fresh method reference would never be found.
     */
    private final Runnable mReleaseHudPage = this::releaseHudWebView;

    private boolean mRadialLifted = false;
    private float mRadialSavedZ = 0f;
    private volatile boolean mRadialPageNext = false;
    private int mDealerUi = 0;
    /**
     * mDealerUi starts at DEALER_WEB (0), and mDealerWatch keeps running only in DEALER_FLUTTER.
     */
    private static final int DEALER_WEB = 0;
    private static final int DEALER_ASKING = 1;

    private static final int DEALER_FLUTTER = 2;

    private int mDealerAsk = 0;
    private FlutterUiHost.Curtain mFlutterCurtain;

    private boolean mFlutterCurtainFailed;
    private static volatile boolean sFlutterGameTab = false;

    private int mGameTabMisses = 0;

    /**
     * 6,000 ms is six seconds.
     */
    private static final long FLUTTER_CURTAIN_TIMEOUT_MS = 6000L;

    private static final int EASY_DIALOG_ID = 32700;

    public static final String HUD_RENDER_PREFS = "hud_render_settings";

    /**
     * 120,000 ms is two minutes.
     */
    private static final long HUD_GATE_WATCHDOG_MS = 120000L;

    private static final String[] GATED_HUD_VIEWS = {
            "open_chat_button",
            "btn_shortcuts_main", "hud_y", "hud_f",
            "hud_handsup", "hud_point", "vehicle_lock_butt",
            "hud_weapon_switch", "hud_radio_mic", "hud_action_touch_container"
    };

    private static final String[] SAVED_BUTTON_VIEWS = {
            "open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f",
            "hud_handsup", "vehicle_lock_butt", "hud_weapon_switch",
            "hud_radio_mic", "hud_point"
    };
    private final Set<View> mGatedViews = new HashSet<>();

    /**
     * Kept as one instance so removeCallbacks can cancel a pending watchdog.
     */
    private final Runnable mHudGateWatchdog = () -> openHudGate("watchdog");

    /**
     * Kept as one instance so removeCallbacks can cancel a pending reapply.
     */
    private final Runnable mReapplyButtonPositions = this::reapplyButtonPositions;

    private static final String[] DEALER_KEEP_VIEWS = {
            "framewebuikit", "framewebnotify", "framewebdialog",
            "framewebscoreboard", "framewebtoggle", "ui_layout",
            "d_main", "player_trace_id"
    };
    private final ArrayList<Object[]> mDealerQueue = new ArrayList<>();
    private final ArrayList<View> mDealerHiddenViews = new ArrayList<>();
    /**
     * Reposts itself every 250 ms and ends on the first tick after mDealerUi leaves
     * DEALER_FLUTTER. Each post starts an independent chain, so posting while one is live doubles
     * the rate unless removeCallbacks(mDealerWatch) runs first.
     */
    private final Runnable mDealerWatch = new Runnable() {
        @Override
        public void run() {
            if (mDealerUi != DEALER_FLUTTER) return;
            dealerOverlaysAside();
            mMainHandler.postDelayed(this, 250L);
        }
    };

    private boolean mMediaScaleListener = false;

    public static final String ACTION_RADIO_MIC = "radio_mic";
    public static final String ACTION_WEAPON_SWITCH = "weapon_switch";
    public static final String ACTION_VEH_LOCK = "veh_lock";
    public static final String ACTION_H = "h";
    public static final String ACTION_Y = "y";
    public static final String ACTION_HANDSUP = "handsup";
    public static final String ACTION_POINT = "point";

    public static final String ACTION_RADIAL = "radial";
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_HAND_TOUCH = "hand_touch";
    public static final String ACTION_BUTTON_PREFS = "action_button_layout";

    private String mCurrentActionKey = "Y";
    private long mLastMicClickTime = 0;
    private long mLastHandsupClickTime = 0;
    private long mLastPointClickTime = 0;
    private boolean mPhoneWasShown = false;
    private boolean mHudEditorOpen = false;

    private FrameLayout mHudActionEditorOverlay = null;

    private static final String HUD_LAYOUT_KEY = "storage_json";
    private static final String HUD_LAYOUT_KEY_OLD = "hud_layout";
    private static final String HUD_LAYOUT_PREFS = "vice_side_hud_layout";
    private static final String HUD_LAYOUT_PREFS_OLD = "xyron_hud_render_settings";

    /**
     * Static, so it is shared across instances.
     */
    private static boolean sHudEditorBarTop = true;

    private final Map<String, int[]> mEditorPositions = new java.util.HashMap<>();

    private final Map<String, int[]> mOriginalPositions = new java.util.HashMap<>();

    private int mEditorButtonScale = 100;
    private int mOriginalButtonScale = 100;

    private int mEditorHandScale = 100;
    private int mOriginalHandScale = 100;

    private String mEditorHandColor = "#FFFFFF";
    private String mOriginalHandColor = "#FFFFFF";

    private volatile boolean mHudGateClosed = false;
    private ViewTreeObserver.OnGlobalLayoutListener mHudGateListener = null;
    private boolean mActionPromptRequested = false;
    private long mLastHudButtonsReadyMs = 0;

    private boolean mRuntimeLoadingDone = false;
    private boolean mClientMenuOpen = false;
    private volatile boolean mFlutterRadialOpen = false;
    private String mRuntimeLoadingPhase = "";
    private FrameLayout mRuntimeLoadingRoot;
    private WebView mRuntimeLoading;
    private String mRuntimeLoadingJson;
    private LobbyVideo mRuntimeLoadingVideo;

    private static final String RUNTIME_LOADING_URL =
            "file:///android_asset/interfaces/loading/index.html?boot=update";

    /**
     * 150,000 ms is two and a half minutes.
     */
    private static final long RUNTIME_LOADING_WATCHDOG_MS = 150000L;

    /**
     * Kept as one instance so removeCallbacks can cancel a pending watchdog.
     */
    private final Runnable mRuntimeLoadingWatchdog = () -> hideRuntimeLoading("watchdog");

    private boolean mExternalMediaVisible;
    private View mMediaCustomView;
    private WebChromeClient.CustomViewCallback mMediaCustomCallback;
    private Runnable mMediaBackPending;
    private float mMediaLeft;
    private float mMediaTop;
    /**
     * The defaults cover the full 1.0 width and height from a left and top of 0.
     */
    private float mMediaWidth = 1.0f;
    private float mMediaHeight = 1.0f;

    // While external media is visible, hides TikTok's "open the app" prompts once a second
    private final Runnable mMediaPoll = new Runnable() {
        @Override
        public void run() {
            WebView web = mWebViews.get("youtube");
            if (web == null || !mExternalMediaVisible) return;
            String url = web.getUrl();
            if (url != null && url.contains("tiktok.com")) {
                web.evaluateJavascript(TIKTOK_APP_PROMPT_JS, null);
            }
            mMainHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Package-private array, so any class in the package can reassign its elements.
     */
    static final String[] RETIRED_HUD_BUTTONS =
            {"hud_f", "hud_handsup", "hud_point"};

    /**
     * Only the top bit is set, so as an int this equals Integer.MIN_VALUE and is negative. Test it
     * with a mask and "!= 0", because "> 0" on the masked value never holds.
     */
    private static final int MANSION_MODELS_FEAT = 0x80000000;

    private VsMusicMini mVsMini;

    private static volatile boolean sEmsDuty = false;

    private static volatile boolean sPoliceDuty = false;

    /**
     * Guarded by existence checks and try/catch, so evaluating it on a page without window.VSMusic
     * does nothing.
     */
    private static final String VSMUSIC_PAUSE_JS =
            "try{window.VSMusic&&window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal();}catch(e){}";

    private static final String VSMUSIC_OPENED_JS =
            "try{window.VSMusic&&window.VSMusic.phoneOpened&&window.VSMusic.phoneOpened();}catch(e){}";

    /**
     * Calls phoneClosed when it is defined; otherwise it falls back to pauseExternal.
     */
    private static final String VSMUSIC_CLOSED_JS =
            "try{window.VSMusic&&(window.VSMusic.phoneClosed?window.VSMusic.phoneClosed():window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal());}catch(e){}";

    private static final long MEDIA_BACK_DOUBLE_TAP_MS = 350L;
    private static final float MEDIA_MIN_CSS_WIDTH = 360f;
    /**
     * Repeated runs overwrite rather than stack, because they reuse the viewport meta and the
     * style with id 'vice-yt-split-fix'. The CSS sits inside a single-quoted JS string and must
     * contain no unescaped single quote.
     */
    private static final String MEDIA_FIT_JS =
            "(function(){"
                    + "var meta=document.querySelector('meta[name=\"viewport\"]');"
                    + "if(!meta){meta=document.createElement('meta');meta.name='viewport';document.head.appendChild(meta);}"
                    + "meta.setAttribute('content','width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');"
                    + "var style=document.getElementById('vice-yt-split-fix');"
                    + "if(!style){style=document.createElement('style');style.id='vice-yt-split-fix';document.head.appendChild(style);}"
                    + "style.innerHTML='"
                    + "html, body { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; margin: 0 !important; padding: 0 !important; } "
                    + "ytm-app { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; }"
                    + "';"
                    + "})();";
    /**
     * Reaches only media elements in the top document; querySelectorAll does not match elements
     * inside iframes.
     */
    private static final String MEDIA_PAUSE_JS =
            "(function(){var l=document.querySelectorAll('video,audio');"
                    + "for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();";

    /**
     * Runs at most once per page (window.__vsTt) and only on hosts containing "tiktok". A
     * MutationObserver debounces sweeps to one per 300 ms. A dialog is hidden only if its text is
     * 1 to 399 characters long and matches the phrase list. The element hidden is the outermost
     * ancestor whose text stays under 600 characters, stopping below body. Partial aria-label
     * matches such as "lose" catch both "Close" and "close". The CSS and selectors sit inside
     * single-quoted JS within a Java string, so their quotes must stay escaped.
     */
    private static final String TIKTOK_APP_PROMPT_JS =
            "(function(){if(window.__vsTt||location.host.indexOf('tiktok')<0)return;window.__vsTt=1;"
                    + "var st=document.createElement('style');"
                    + "st.textContent='[data-e2e=\"launch-popup\"],[data-e2e=\"open-app-modal\"],"
                    + "[class*=\"OpenAppModal\"],[class*=\"DownloadAppModal\"],[class*=\"AppDownloadModal\"],"
                    + "[class*=\"OpenInApp\"],[class*=\"GuideModal\"],[class*=\"BottomGuide\"]{display:none!important}';"
                    + "(document.head||document.documentElement).appendChild(st);"
                    + "var w=/full app experience|open tiktok|buka tiktok|open app|buka aplikasi|pengalaman aplikasi/i,q=0;"
                    + "function sweep(){q=0;var n=document.querySelectorAll("
                    + "'[role=\"dialog\"],[class*=\"Modal\"],[class*=\"modal\"],[class*=\"Popup\"],[class*=\"popup\"],[class*=\"Sheet\"]');"
                    + "for(var i=0;i<n.length;i++){var e=n[i];if(e.__vsDone)continue;var t=e.innerText||'';"
                    + "if(t.length>0&&t.length<400&&w.test(t)){"
                    + "var c=e.querySelector('[aria-label*=\"lose\"],[aria-label*=\"utup\"],[data-e2e*=\"close\"],"
                    + "[class*=\"Close\"],[class*=\"close\"]');"
                    + "if(c){try{c.click();}catch(x){}}"
                    + "var p=e;while(p.parentElement&&p.parentElement!==document.body"
                    + "&&(p.parentElement.innerText||'').length<600)p=p.parentElement;"
                    + "p.style.setProperty('display','none','important');e.__vsDone=1;}}"
                    + "if(document.body)document.body.style.overflow='';document.documentElement.style.overflow='';}"
                    + "new MutationObserver(function(){if(!q)q=setTimeout(sweep,300);})"
                    + ".observe(document.documentElement,{childList:true,subtree:true});sweep();})()";

    /**
     * Entries are lower-case and HashSet lookup is case-sensitive, so a slot name such as
     * "youtubeFullscreen" matches only after lower-casing.
     */
    private static final Set<String> TRIM_KEEP = new HashSet<>(Arrays.asList(new String[]{
            "chat", "hud", "textui", "youtube", "youtubefullscreen"}));

    private String mChromeMobileUa;

    private int mPhoneLayoutRetries = 0;
    private boolean mPhoneLayoutListener = false;

    private ViewTreeObserver.OnPreDrawListener mPhoneShownWatch;

    private boolean mWebViewsPaused = false;

    private boolean mWebViewTimersPaused = false;

    private ComponentCallbacks2 mTrimCallbacks;

    private static volatile boolean sPinAutofillPending = false;

    private String mLastHudDataJson;

    private String mLastTdmJson;
    private String mLastVehLockJson;

    private long mLastWeaponSwitchMs;

    private Object mHudEngine;
    private Field mHudEngineField;
    private Method mHudInvoke;
    private Class<?> mHudResultClass;
    private Object mHudChannel;
    private boolean mHudCallFailLogged;

    private int mHudRoute = 0;
    private long mHudAskedAt = 0L;
    /**
     * 4,000 ms is four seconds.
     */
    private static final long HUD_ANSWER_TIMEOUT_MS = 4000L;
    private String mEmptyGunsPayload;
    private MapLocationPanel mMapLocationPanel;
    private MapOverviewView mMapOverview;
    private volatile String mLastHudSetupJson;

    private static final String DEFAULT_HUD_SETUP_JSON =
            "{\"action\":\"ui:setupUI\",\"hudButtons\":1,\"data\":{\"setDefaultSettings\":{"
                    + "\"bar_style\":\"grt-premium\",\"is_res_style_active\":true,"
                    + "\"vehicle_hud_style\":1,\"mini_map\":{\"onlyInVehicle\":false,\"style\":\"rectangle\",\"map_placer\":{}},"
                    + "\"compass\":{\"active\":true,\"show\":true,\"onlyInVehicle\":false},"
                    + "\"cinematic\":{\"active\":true,\"show\":false},"
                    + "\"vehicle_info\":{\"kmH\":true},"
                    + "\"client_info\":{\"active\":true,\"radio\":{\"active\":false,\"show\":false},"
                    + "\"player_source\":{\"active\":true,\"show\":true},\"time\":{\"active\":true,\"show\":true},"
                    + "\"real_time\":{\"active\":true},\"server_info\":{\"active\":true,\"show\":true,"
                    + "\"image\":\"index.png\",\"name\":\"Sample Server\"},"
                    + "\"cash\":{\"active\":true,\"show\":true},\"bank\":{\"active\":true,\"show\":true},"
                    + "\"extra_currency\":{\"active\":false,\"show\":false},"
                    + "\"job\":{\"active\":true,\"show\":true},"
                    + "\"weapon\":{\"active\":true,\"show\":true}},"
                    + "\"navigation_widget\":{\"active\":false,\"show\":false,\"navigation\":{\"isDestinationActive\":false}},"
                    + "\"bars\":{"
                    + "\"hunger\":{\"show\":true,\"value\":0},\"health\":{\"show\":true,\"value\":0},"
                    + "\"thirst\":{\"show\":true,\"value\":0},\"armor\":{\"show\":true,\"value\":0},"
                    + "\"stamina\":{\"show\":false,\"value\":0},\"oxygen\":{\"show\":false,\"value\":0},"
                    + "\"vehicle_engine\":{\"show\":true,\"value\":0},"
                    + "\"stress\":{\"show\":true,\"value\":0},\"vehicle_nitro\":{\"show\":false,\"value\":0},"
                    + "\"voice\":{\"show\":true,\"value\":0}},"
                    + "\"music_info\":{\"active\":false},\"colors\":[]}}}";

    private long mButtonLockCdSec = 0;
    private volatile boolean mChatSettingsOpen = false;

    private final Activity  mActivity;
    private final NativeActionInput mActionInput;

    private Object mBridgeInstance;

    private boolean mWasHandTouchVisibleBeforeEditor = false;

    private static final float PHONE_MIN_WIDTH_DP = 240f;
    private static final float PHONE_MIN_HEIGHT_DP = 440f;
    private static final float PHONE_DEFAULT_WIDTH_DP = 280f;
    private static final float PHONE_DEFAULT_HEIGHT_DP = 560f;
    private static final float PHONE_TABLET_WIDTH_DP = 340f;
    private static final float PHONE_TABLET_HEIGHT_DP = 680f;

    /**
     * Stored-preference default meaning no box has been remembered yet, so the full scan starts at
     * box 0.
     */
    private static final int MENU_BOX_SAVED = -1;

    private static final String CHAT_BRIDGE = "ViceSideChatSync";
    private static final String HUD_HAND_COLOR = "#FFFFFF";

    private static final String HUD_BRIDGE = "ViceSideHudSync";
    private static final String HAND_SETTINGS_PREF = "hud_render_settings";
    private static final String HAND_POS_X_KEY = "hand_position_x";
    private static final String HAND_POS_Y_KEY = "hand_position_y";
    private static final String HAND_SCALE_KEY = "hand_scale";
    private static final String HAND_COLOR_KEY = "hand_color";
    private static final String DEFAULT_HAND_COLOR = "#FFFFFF";

    private static final String HUD_ACTION_CONTAINER_NAME = "hud_action_touch_container";
    private static final String HUD_ACTION_HAND_ICON_NAME = "hud_action_hand_icon";

    public WebView getWebView(String name) {
        // Slot keys are lower case, so lookups are case-insensitive; a null name throws.
        return mWebViews.get(name.toLowerCase());
    }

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
            if (mPhoneWasShown && !shown && view != null && view.getVisibility() == View.VISIBLE) {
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
        // The minimap's GPS route, drawn in the radar circle: the map button's square, just under it.
        RadarRouteView radarRoute = new RadarRouteView(mActivity);
        root.addView(radarRoute, root.indexOfChild(mapButton), new FrameLayout.LayoutParams(1, 1));
        Runnable position = () -> {
            // All geometry scales with root height. For height 1080: size = round(244.08) = 244,
            // leftMargin = round(131.76) - 122 = 10, topMargin = round(143.64) - 122 = 22. The
            // button is centred at (0.122h, 0.133h), and its size is twice the 0.113 radius given
            // to the waypoint canvas.
            int height = root.getHeight(); if (height <= 0) return; float h = height; int size = Math.round(h * 0.226f);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size);
            p.leftMargin = Math.round(h * 0.122f) - size / 2; p.topMargin = Math.round(h * 0.133f) - size / 2;
            mapButton.setLayoutParams(p);
            radarRoute.setLayoutParams(new FrameLayout.LayoutParams(p));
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
            if (pin != null && pin.length() > 0 && nowPin - sLastPinAutofill > 120000L) {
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

    private void registerSlots() {
        addSlot(new SlotConfig("hud", "framewebhud", "webhud", "interfaces/hud/index.html", true, false, false, 130));
        addSlot(new SlotConfig("textui", "framewebtextui", "webtextui", "interfaces/textui/index.html", true, false, false, 100));
        addSlot(new SlotConfig("chat", "framewebchat", "webchat", "interfaces/chat/index.html", true, false, false, 100));
        addSlot(new SlotConfig("uikit", "framewebuikit", "webuikit", "interfaces/uikit/index.html", true, true, false, 100));
        addSlot(new SlotConfig("notify", "framewebnotify", "webnotify", "interfaces/notify/index.html", true, false, false, 100));
        addSlot(new SlotConfig("phone", "framewebcell", "webcell", "interfaces/sample_phone/index.html", true, false, false, 100));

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
        addSlot(new SlotConfig("mapMini", "framewebminimap", "webminimap", "interfaces/map/mini.html", true, false, false, 100));
        addSlot(new SlotConfig("weaponWheel", "framewebweaponwheel", "webweaponwheel", "interfaces/weapon_wheel/index.html", false, false, false, 100));
        addSlot(new SlotConfig("dialog", "framewebdialog", "webdialog", "interfaces/dialog/index.html", false, false, false, 100));

        // Media slots have no bundled asset; their pages are loaded on demand.
        addSlot(new SlotConfig("youtube", "framewebyoutube", "webyoutube", "", false, false, true, 100));
        addSlot(new SlotConfig("youtubeFullscreen", "framewebyoutubefullscreen", "framewebyoutubefullscreen", "", false, false, true, 100));
    }

    private void addSlot(SlotConfig config) {
        mSlotConfigs.put(config.name.toLowerCase(), config);
    }

    private void resolveResourceIds() {
        String packageName = mActivity.getPackageName();
        for (SlotConfig config : mSlotConfigs.values()) {
            config.containerId = mActivity.getResources().getIdentifier(
                    config.containerName, "id", packageName);
            config.placeholderId = mActivity.getResources().getIdentifier(
                    config.placeholderName, "id", packageName);
            if (config.placeholderId == 0) {
                Log.w("CefOverlayManager", "Missing layout placeholder resource ID: " + config.placeholderName);
            }
        }
    }

    // Configure and show the slots flagged as immediate
    private void initImmediateOverlays() {
        for (SlotConfig config : mSlotConfigs.values()) {
            if (config.immediate) {
                mMainHandler.post(() -> {
                    ensureOverlayConfigured(config.name);
                    showOverlay(config.name, false);
                });
            }
        }
    }

    /**
     * Lazy WebView instantiation.
     * Replaces the slot's layout placeholder view with a WebView at the same position.
     */
    public synchronized WebView createLazyWebView(String slotName) {
        SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
        if (config == null || config.placeholderId == 0) {
            Log.e("CefOverlayManager", "Unknown slot name: " + slotName);
            return null;
        }

        View currentPlaceholder = mActivity.findViewById(config.placeholderId);
        if (currentPlaceholder == null || !(currentPlaceholder.getParent() instanceof ViewGroup)) {
            Log.w("CefOverlayManager", "Placeholder not found in hierarchy: " + config.placeholderName);
            return null;
        }

        ViewGroup parent = (ViewGroup) currentPlaceholder.getParent();
        int index = parent.indexOfChild(currentPlaceholder);
        ViewGroup.LayoutParams params = currentPlaceholder.getLayoutParams();
        int visibility = currentPlaceholder.getVisibility();

        // Detach old dummy placeholder View
        parent.removeViewAt(index);

        // Instantiate the real WebView
        WebView webView;
        try {
            if (config.touchThrough) {
                webView = new TouchThroughWebView(mActivity);
            } else {
                webView = new WebView(mActivity);
            }
            webView.setId(config.placeholderId); // Preserve XML ID
            applyTransparentWebViewCompatibility(webView, config.name);
            webView.setVisibility(visibility);

            // Attach the WebView in place of old placeholder
            parent.addView(webView, index, params);
            mWebViews.put(config.name.toLowerCase(), webView);
            Log.i("CefOverlayManager", "[CEF] Lazily created WebView for slot=" + config.name);
            return webView;
        } catch (Throwable t) {
            // Keep the app alive even if the WebView provider fails.
            // Restore placeholder to UI.
            Log.e("CefOverlayManager", "[CEF] Failed to instantiate WebView for slot=" + config.name, t);
            if (currentPlaceholder.getParent() == null) {
                parent.addView(currentPlaceholder, Math.min(index, parent.getChildCount()), params);
            }
            return null;
        }
    }

    // Alias of createLazyWebView
    public synchronized WebView createWebView(String slotName) {
        return createLazyWebView(slotName);
    }

    public synchronized WebView getOrCreateWebView(String slotName) {
        return ensureOverlayConfigured(slotName);
    }

    public TouchThroughWebView getTouchThroughWebView(String slotName) {
        WebView webView = getOrCreateWebView(slotName);
        return webView instanceof TouchThroughWebView ? (TouchThroughWebView) webView : null;
    }

    public WebView ensureWebView(String slotName) {
        return ensureOverlayConfigured(slotName);
    }

    public WebView ensureOverlayConfigured(String slotName) {
        String normalized = slotName.toLowerCase();
        SlotConfig config = mSlotConfigs.get(normalized);
        if (config == null) {
            return null;
        }

        WebView webView = mWebViews.get(normalized);
        if (webView == null) {
            webView = createLazyWebView(normalized);
            if (webView == null) {
                return null;
            }
        }

        if (Boolean.TRUE.equals(mConfiguredState.get(normalized))) {
            return webView;
        }

        WebSettings settings = webView.getSettings();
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
        // Let media play without a user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The phone slot starts watching for the phone being shown
        if ("phone".equalsIgnoreCase(config.name)) {
            watchPhoneShown();
        }
        // No off-screen pre-rasterization
        settings.setOffscreenPreRaster(false);

        // Request an important renderer priority that is kept while the view is not visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int original = webView.getRendererRequestedPriority();
                boolean originalWaived = webView.getRendererPriorityWaivedWhenNotVisible();
                webView.setRendererPriorityPolicy(
                        WebView.RENDERER_PRIORITY_IMPORTANT, false);
                Log.i("CefOverlayManager", "[CEF] renderer priority slot=" + config.name
                        + " important (was " + original
                        + (originalWaived ? " waived" : "") + ")");
            } catch (Throwable throwable) {
                Log.w("CefOverlayManager", "[CEF] renderer priority not set slot=" + config.name, throwable);
            }
        }
        applyTransparentWebViewCompatibility(webView, config.name);
        webView.setInitialScale(config.initialScale);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLongClickable(false);
        webView.setOnLongClickListener(v -> true);

        if (mBridgeInstance != null && !"youtube".equalsIgnoreCase(config.name) && !"youtubeFullscreen".equalsIgnoreCase(config.name)) {
            webView.addJavascriptInterface(mBridgeInstance, "Android");
            webView.addJavascriptInterface(mBridgeInstance, "AndroidInterface");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e("CefOverlayManager", "[CEF-JS] [" + config.name + "] " + consoleMessage.message()
                            + " @" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                }
                return true;
            }
            // The media slot hosts its fullscreen custom view itself
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if ("youtube".equalsIgnoreCase(config.name)) {
                    showMediaCustomView(view, callback);
                } else {
                    super.onShowCustomView(view, callback);
                }
            }
            @Override
            public void onHideCustomView() {
                if ("youtube".equalsIgnoreCase(config.name)) hideMediaCustomView();
                else super.onHideCustomView();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Web links never navigate the phone page; links that map to media
                // open in the media frame
                if ("phone".equalsIgnoreCase(config.name)
                        && request != null && request.getUrl() != null && request.isForMainFrame()) {
                    String scheme = request.getUrl().getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        String external = phoneLinkToMedia(request.getUrl());
                        Log.i("CefOverlayManager", "[PHONE] web link not loaded over the phone"
                                + (external != null ? ", opened in the media frame" : ""));
                        if (external != null) {
                            // Pause the phone's own music before the media frame takes over
                            view.evaluateJavascript(
                                    "try{window.VSMusic&&window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal();}catch(e){}", null);
                            showExternalMedia(external);
                        }
                        return true;
                    }
                }
                if ("youtube".equalsIgnoreCase(config.name) && request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        return true;
                    }

                    if (request.isForMainFrame()) {
                        boolean targetMobile = usesChromeUserAgent(url);
                        boolean currentMobile = usesChromeUserAgent(view.getUrl());

                        if (targetMobile != currentMobile) {
                            applyMediaUserAgent(view, url);
                            view.loadUrl(url);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                boolean crashed = detail != null && detail.didCrash();
                Log.e("CefOverlayManager", "[CEF] onRenderProcessGone slot=" + config.name + " crashed=" + crashed);
                if (mWebViews.get(normalized) != view) {
                    // The renderer of a WebView no longer in the slot died; releasing it is enough.
                    WebViewSlotRecovery.releaseFailedView(view);
                    return true;
                }
                boolean wasShown = isSlotShown(config, view);
                // Vacate the slot without creating a replacement WebView; the failed
                // view is handed to WebViewSlotRecovery.
                mWebViews.remove(normalized);
                mConfiguredState.remove(normalized);
                mPageReady.remove(normalized);
                mPendingSnapshots.remove(normalized);
                if ("youtube".equalsIgnoreCase(config.name)) hideOverlay("youtube");
                WebViewSlotRecovery.releaseFailedView(view);
                noteRendererLoss(config, wasShown);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reapply the slot's transparency settings after every load
                applyTransparentWebViewCompatibility(view, config.name);

                if ("youtube".equalsIgnoreCase(config.name)) {
                    // On TikTok pages, hide the open-app popups and restore scrolling
                    if (url != null && url.contains("tiktok.com")) {
                        view.evaluateJavascript("(function(){" +
                                "if(window.__vsTt||location.host.indexOf('tiktok')<0)return;" +
                                "window.__vsTt=1;" +
                                "var st=document.createElement('style');" +
                                "st.textContent='[data-e2e=\"launch-popup\"],[data-e2e=\"open-app-modal\"],[class*=\"OpenAppModal\"],[class*=\"DownloadAppModal\"],[class*=\"AppDownloadModal\"],[class*=\"OpenInApp\"],[class*=\"GuideModal\"],[class*=\"BottomGuide\"]{display:none!important}';" +
                                "(document.head||document.documentElement).appendChild(st);" +
                                "var w=/full app experience|open tiktok|buka tiktok|open app|buka aplikasi|pengalaman aplikasi/i,q=0;" +
                                "function sweep(){q=0;" +
                                "var n=document.querySelectorAll('[role=\"dialog\"],[class*=\"Modal\"],[class*=\"modal\"],[class*=\"Popup\"],[class*=\"popup\"],[class*=\"Sheet\"]');" +
                                "for(var i=0;i<n.length;i++){" +
                                "var e=n[i];if(e.__vsDone)continue;var t=e.innerText||'';" +
                                "if(t.length>0&&t.length<400&&w.test(t)){" +
                                "var c=e.querySelector('[aria-label*=\"lose\"],[aria-label*=\"utup\"],[data-e2e*=\"close\"],[class*=\"Close\"],[class*=\"close\"]');" +
                                "if(c){try{c.click();}catch(x){}}" +
                                "var p=e;while(p.parentElement&&p.parentElement!==document.body&&(p.parentElement.innerText||'').length<600)p=p.parentElement;" +
                                "p.style.setProperty('display','none','important');e.__vsDone=1;}}" +
                                "if(document.body)document.body.style.overflow='';" +
                                "document.documentElement.style.overflow='';}" +
                                "new MutationObserver(function(){if(!q)q=setTimeout(sweep,300);})" +
                                ".observe(document.documentElement,{childList:true,subtree:true});" +
                                "sweep();})()", null);
                    }
                    // Fit the page to the viewport, except on Spotify pages
                    if (url != null && !url.contains("spotify.com")) {
                        view.evaluateJavascript("(function(){" +
                                "var meta=document.querySelector('meta[name=\"viewport\"]');" +
                                "if(!meta){meta=document.createElement('meta');meta.name='viewport';document.head.appendChild(meta);}" +
                                "meta.setAttribute('content','width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');" +
                                "var style=document.getElementById('vice-yt-split-fix');if(!style){style=document.createElement('style');style.id='vice-yt-split-fix';document.head.appendChild(style);}" +
                                "style.innerHTML='html, body { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; margin: 0 !important; padding: 0 !important; } ytm-app { width: 100% !important; max-width: 100% !important; overflow-x: hidden !important; }';" +
                                "})();", null);
                    }
                }
                // Page background: black for opaque slots, near-transparent otherwise
                else if (config.opaque) {
                    view.evaluateJavascript(
                            "(function(){var d=document.documentElement,b=document.body;" +
                            "if(d){d.style.backgroundColor='#000';d.style.overscrollBehavior='none';}" +
                            "if(b){b.style.backgroundColor='#000';b.style.overscrollBehavior='none';}})();",
                            null);
                } else {
                    view.evaluateJavascript(
                            "(function(){var d=document.documentElement,b=document.body;" +
                            "if(d){d.style.backgroundColor='rgba(0,0,0,0.001)';d.style.overscrollBehavior='none';}" +
                            "if(b){b.style.backgroundColor='rgba(0,0,0,0.001)';b.style.overscrollBehavior='none';}})();",
                            null);
                }
                Log.i("CefOverlayManager", "[CEF] Page loaded slot=" + config.name + " url=" + url);

                // Pass the stored login PIN to the dialog page
                if ("dialog".equalsIgnoreCase(config.name)) {
                    String pin = ViceLobbyActivity.getLoginPin(mActivity);
                    String safePin = pin == null ? "" : pin;
                    String loginJs = "(function(p){try{if(/^\\d{6}$/.test(p)){" +
                            "if(localStorage.getItem('vice.login_pin')!==p){" +
                            "localStorage.setItem('vice.login_pin',p);" +
                            "localStorage.removeItem('vice.login_pin_auto');}" +
                            "}else localStorage.removeItem('vice.login_pin');}catch(e){}})(" + JSONObject.quote(safePin) + ");";
                    view.evaluateJavascript(loginJs, null);
                }

                if ("hud".equalsIgnoreCase(config.name)) {
                    String hudJson = mLastHudSetupJson;
                    if (hudJson == null) {
                        hudJson = "{\"action\":\"ui:setupUI\",\"hudButtons\":1,\"data\":{\"setDefaultSettings\":{\"bar_style\":\"grt-premium\",\"is_res_style_active\":true,\"vehicle_hud_style\":1,\"mini_map\":{\"onlyInVehicle\":false,\"style\":\"rectangle\",\"map_placer\":{}},\"compass\":{\"active\":true,\"show\":true,\"onlyInVehicle\":false},\"cinematic\":{\"active\":true,\"show\":false},\"vehicle_info\":{\"kmH\":true},\"client_info\":{\"active\":true,\"radio\":{\"active\":false,\"show\":false},\"player_source\":{\"active\":true,\"show\":true},\"time\":{\"active\":true,\"show\":true},\"real_time\":{\"active\":true},\"server_info\":{\"active\":true,\"show\":true,\"image\":\"index.png\",\"name\":\"Example Server\"},\"cash\":{\"active\":true,\"show\":true},\"bank\":{\"active\":true,\"show\":true},\"extra_currency\":{\"active\":false,\"show\":false},\"job\":{\"active\":true,\"show\":true},\"weapon\":{\"active\":true,\"show\":true}},\"navigation_widget\":{\"active\":false,\"show\":false,\"navigation\":{\"isDestinationActive\":false}},\"bars\":{\"hunger\":{\"show\":true,\"value\":0},\"health\":{\"show\":true,\"value\":0},\"thirst\":{\"show\":true,\"value\":0},\"armor\":{\"show\":true,\"value\":0},\"stamina\":{\"show\":false,\"value\":0},\"oxygen\":{\"show\":false,\"value\":0},\"vehicle_engine\":{\"show\":true,\"value\":0},\"stress\":{\"show\":true,\"value\":0},\"vehicle_nitro\":{\"show\":false,\"value\":0},\"voice\":{\"show\":true,\"value\":0}},\"music_info\":{\"active\":false},\"colors\":[]}}}";
                    }
                    view.evaluateJavascript("window.ViceSideHudSync&&window.ViceSideHudSync(" + hudJson + ");", null);
                    view.evaluateJavascript("window.ViceSideHudSync&&window.ViceSideHudSync({\"action\":\"ui:setVisible\",\"data\":true});", null);
                }

                mPageReady.put(normalized, true);
                List<Runnable> pendingSnapshots = mPendingSnapshots.drain(normalized);
                for (Runnable pendingSnapshot : pendingSnapshots) {
                    pendingSnapshot.run();
                }
                if (mPendingSnapshots.takeOverflow(normalized)) {
                    Log.e("CefOverlayManager", "UI snapshot queue overflow: fresh server snapshot required for " + normalized);
                }

                // Replay the last cached payload when no queued snapshot ran
                String lastPayload = mLastPayloads.get(config.name.toLowerCase());
                if (lastPayload != null && pendingSnapshots.isEmpty()) {
                    dispatchPayloadToSlot(config.name, lastPayload);
                }
            }
        });

        if (config.assetPath != null && !config.assetPath.isEmpty()) {
            webView.loadUrl("file:///android_asset/" + config.assetPath);
        }

        mConfiguredState.put(normalized, true);
        return webView;
    }

    public void applyTransparentWebViewCompatibility(WebView webView, String slotName) {
        if (webView == null) return;

        SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
        boolean isOpaque = config != null && config.opaque;

        // Opaque slots get a black background and skip the transparency handling entirely.
        if (isOpaque) {
            webView.setBackgroundColor(Color.BLACK);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }

        // API 30, emulators and the GPU quirk option get a software layer with a fully transparent
        // background instead of the near-transparent hardware path.
        boolean needsSoftwareCompat = 
            Build.VERSION.SDK_INT == 30 ||
            isRunningOnEmulator() ||
            ClientOptions.GpuQuirks.webViewSoftware(mActivity);

        if (needsSoftwareCompat) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            // Alpha of 1 keeps hardware compositing while staying visually transparent.
            int nearlyTransparent = Color.argb(1, 0, 0, 0);
            webView.setBackgroundColor(nearlyTransparent);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public static boolean isRunningOnEmulator() {
        // This is a heuristic on build strings. Any device whose primary ABI is x86 also counts as
        // an emulator.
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
                || (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 
                    && Build.SUPPORTED_ABIS[0].contains("x86"));
    }

    public void showOverlay(String slotName, boolean isModal) {
        // "toggle" never reaches slot handling; it opens the pause menu instead.
        if ("toggle".equalsIgnoreCase(slotName)) {
            Log.i(TAG, "[MENU] Side City settings panel removed -> pause menu");
            openPauseMenu();
            return;
        }

        // Inventory and the weapon wheel open their native UIs unless their web version is flagged
        // as shown.
        if ("inventory".equalsIgnoreCase(slotName) && !mInventoryWebShow) {
            mMainHandler.post(this::openInventoryUi);
            return;
        }

        if ("weaponWheel".equalsIgnoreCase(slotName) && !mWeaponWheelWebShow) {
            openWeaponWheel(false);
            return;
        }

        if ("radial".equalsIgnoreCase(slotName)) {
            // A set flag is consumed once and forces this open through the web slot instead of the
            // Flutter radial.
            if (mRadialPageNext) {
                mRadialPageNext = false;
            } else if (!radialPageVisible()) {
                // Prefer the Flutter radial; fall back to the radial page if it is not taken.
                final String menu = mRadialMenuName;
                // The menu name is reset to "main" once it is read, so a requested submenu applies
                // to one open only.
                mRadialMenuName = "main";
                mMainHandler.post(() -> invokeUi("openRadial", radialArgs(menu, null), taken -> {
                    if (taken) return;
                    Log.w(TAG, "[RADIAL] Flutter did not take openRadial, radial page instead");
                    showRadialPage(menu);
                }));
                return;
            }
        }

        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
            if (config == null) return;

            // Opening any other modal overlay while Flutter is lifted for the radial drops that
            // lift first.
            if (isModal && mRadialLifted && !"radial".equalsIgnoreCase(config.name)) {
                liftFlutterForRadial(false);
            }

            if ("phone".equalsIgnoreCase(config.name)) applyPhoneLayoutNow();
            if ("radio".equalsIgnoreCase(config.name)) fitCenteredFrame("framewebradio", 420f, 480f, 0);
            if ("knock".equalsIgnoreCase(config.name)) fitCenteredFrame("framewebknock", 380f, 360f, 0);

            WebView webView = ensureOverlayConfigured(config.name);

            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    container.bringToFront();
                }
            }

            // The modal state is recorded under the lowercase slot name, matching the keys used
            // for lookups.
            mSlotModal.put(config.name.toLowerCase(), isModal);

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Touch input on the overlay is enabled only for modal opens.
                if (webView instanceof TouchThroughWebView) {
                    ((TouchThroughWebView) webView).setInteractive(isModal);
                }

                if ("phone".equalsIgnoreCase(config.name)) {
                    webView.evaluateJavascript("try{window.VSMusic&&window.VSMusic.phoneOpened&&window.VSMusic.phoneOpened();}catch(e){}" +
    "(function(d){" +
    "if(!d||!d.documentElement)return;" +
    "d.documentElement.dataset.xyronVisible='1';" +
    "if(d.body){" +
    "d.body.classList.remove('phone-closing');" +
    "d.body.classList.add('phone-opening');" +
    "}" +
    "window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(true);" +
    "})(document);", null);
                } else if ("radial".equalsIgnoreCase(config.name)) {
                    final String menuName = mRadialMenuName;
                    mRadialMenuName = "main";

                    // JSONObject.quote escapes the menu name into a JS string literal, and the
                    // duty flags are written as bare true/false.
                    webView.evaluateJavascript(
        "window.ViceSideRadialOpenMenu && window.ViceSideRadialOpenMenu(" +
        JSONObject.quote(menuName) + "," +
        sEmsDuty + "," + sPoliceDuty + ");", null);
                }
            }
        });
    }

    public void hideOverlay(String slotName) {
        // Inventory also closes its native UI, in addition to the normal slot hiding below.
        if ("inventory".equalsIgnoreCase(slotName)) mMainHandler.post(this::closeInventoryUi);
        mMainHandler.post(() -> {
            SlotConfig config = mSlotConfigs.get(slotName.toLowerCase());
            if (config == null) return;

            if ("radial".equalsIgnoreCase(config.name)) {
                liftFlutterForRadial(false);
                invokeUi("closeRadial", null, ignored -> {});
            }

            if (config.containerId != 0) {
                View container = mActivity.findViewById(config.containerId);
                if (container != null) container.setVisibility(View.GONE);
            }
            if ("phone".equalsIgnoreCase(config.name)) {
                // The media overlay is closed together with the phone.
                if (mExternalMediaVisible) hideOverlay("youtube");
                phoneCameraLens(0);
            }

            if ("youtube".equalsIgnoreCase(config.name)) {
                mExternalMediaVisible = false;
                hideMediaCustomView();
                mMainHandler.removeCallbacks(mMediaPoll);
                if (mMediaBackPending != null) {
                    mMainHandler.removeCallbacks(mMediaBackPending);
                    mMediaBackPending = null;
                }
                WebView yt = mWebViews.get("youtube");
                if (yt != null) {
                    // All video and audio elements are paused and the WebView is paused, so
                    // playback stops while hidden.
                    yt.evaluateJavascript(
                        "(function(){var l=document.querySelectorAll('video,audio');for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();",
                        null);
                    yt.clearFocus();
                    yt.onPause();
                }
                // Restores the action prompt that was hidden while the media overlay was shown.
                if (mActionPromptRequested) {
                    int promptId = mActivity.getResources().getIdentifier(
                            "hud_action_touch_container", "id", mActivity.getPackageName());
                    View promptContainer = promptId == 0 ? null : mActivity.findViewById(promptId);
                    if (promptContainer != null) {
                        promptContainer.animate().cancel();
                        promptContainer.setAlpha(1f);
                        promptContainer.setScaleX(1f);
                        promptContainer.setScaleY(1f);
                        promptContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            WebView webView = mWebViews.get(config.name.toLowerCase());
            if (webView != null) {
                if ("phone".equalsIgnoreCase(config.name)) {
                    webView.evaluateJavascript("try{window.VSMusic&&(window.VSMusic.phoneClosed?window.VSMusic.phoneClosed():window.VSMusic.pauseExternal&&window.VSMusic.pauseExternal());}catch(e){}" +
    "(function(d){" +
    "if(!d||!d.documentElement)return;" +
    "d.documentElement.dataset.xyronVisible='0';" +
    "if(d.body){" +
    "d.body.classList.remove('phone-opening');" +
    "d.body.classList.add('phone-closing');" +
    "}" +
    "window.XyronOverlayVisibilityChanged&&window.XyronOverlayVisibilityChanged(false);" +
    "})(document);",
    null);
                }
                webView.setVisibility(View.GONE);

                if (webView instanceof TouchThroughWebView) ((TouchThroughWebView) webView).setInteractive(false);
            }
        });
    }

    public void showExternalMedia(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        // Only https URLs whose host exactly matches one of the listed hosts are shown. Other
        // subdomains and plain http are ignored.
        if (!"https".equals(scheme) || host == null) return;

        boolean isYouTube = host.equals("m.youtube.com") || host.equals("www.youtube.com");
        boolean isSpotify = host.equals("open.spotify.com");
        boolean isTikTok = host.equals("www.tiktok.com");

        if (!isYouTube && !isSpotify && !isTikTok) return;

        mMainHandler.post(() -> {
            WebView webView = ensureOverlayConfigured("youtube");
            if (webView == null) return;
            mExternalMediaVisible = true;
            suppressActionPromptForMedia();
            // External pages get no native bridge and no local file access.
            webView.removeJavascriptInterface("Android");
            webView.removeJavascriptInterface("AndroidInterface");
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(webView, true);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // A value of 0 returns initial scaling to the WebView default, undoing any
            // initialScale set for a slot.
            webView.setInitialScale(0);
            applyMediaViewport();

            // The page is reloaded only when the URL differs, so reopening the same link resumes
            // the current page.
            if (!url.equals(webView.getUrl())) {
                applyMediaUserAgent(webView, url);
                webView.loadUrl(url);
            }
            webView.post(this::applyMediaScale);
            webView.onResume();
            showOverlay("youtube", true);
            mMainHandler.post(webView::requestFocus);
            // The poll is removed before it is re-posted, so repeated opens never run two poll
            // chains.
            mMainHandler.removeCallbacks(mMediaPoll);
            mMainHandler.postDelayed(mMediaPoll, 300);

            int backButtonId = mActivity.getResources().getIdentifier(
                    "youtube_back_button", "id", mActivity.getPackageName());
            View backButton = backButtonId == 0 ? null : mActivity.findViewById(backButtonId);
            if (backButton != null) {
                backButton.setOnClickListener(v -> handleMediaBack());
            }
        });
    }

    // A second back press within 350 ms closes the media overlay; a single one navigates back.
    private void handleMediaBack() {
        if (!mExternalMediaVisible) return;
        // Fullscreen video is left first, before any navigation or close.
        if (mMediaCustomView != null) { hideMediaCustomView(); return; }
        if (mMediaBackPending != null) {
            mMainHandler.removeCallbacks(mMediaBackPending);
            mMediaBackPending = null;
            hideOverlay("youtube");
            return;
        }
        // The pending runnable clears itself and rechecks visibility, because the overlay may have
        // closed during the 350 ms wait.
        mMediaBackPending = () -> {
            mMediaBackPending = null;
            if (!mExternalMediaVisible) return;
            WebView yt = mWebViews.get("youtube");
            if (yt != null && yt.canGoBack()) yt.goBack();
            else hideOverlay("youtube");
        };
        mMainHandler.postDelayed(mMediaBackPending, 350);
    }

    private static boolean usesChromeUserAgent(String url) {
        return url != null && url.contains("tiktok.com");
    }

    private void applyMediaUserAgent(WebView webView, String url) {
        if (!usesChromeUserAgent(url)) {
            // A null user agent string restores the WebView default for non-TikTok pages.
            webView.getSettings().setUserAgentString(null);
            return;
        }
        if (mChromeMobileUa == null) {
            String version = "129";
            try {
                Matcher matcher = Pattern.compile("Chrome/(\\d+)").matcher(WebSettings.getDefaultUserAgent(mActivity));
                if (matcher.find()) version = matcher.group(1);
            } catch (Throwable ignored) {}
            mChromeMobileUa = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/" + version + ".0.0.0 Mobile Safari/537.36";
        }
        webView.getSettings().setUserAgentString(mChromeMobileUa);
    }

    // Pages narrower than 360dp are laid out at 360dp and scaled down to fit.
    private void applyMediaScale() {
        WebView webView = mWebViews.get("youtube");
        if (webView == null || !(webView.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) webView.getParent();
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params == null) return;
        // The parent listener is added only once and reruns the scaling only when the parent's
        // width or height changes, not on every layout pass.
        if (!mMediaScaleListener) {
            mMediaScaleListener = true;
            parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    v.post(this::applyMediaScale);
                }
            });
        }
        int containerWidth = parent.getWidth();
        int containerHeight = parent.getHeight();
        if (containerWidth <= 0 || containerHeight <= 0) return;

        float densityDp = containerWidth / mActivity.getResources().getDisplayMetrics().density;
        float scale = 1f;
        int viewportWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int viewportHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: a 640 px container at density 2 is 320dp. The scale is then 320/360, about
        // 0.889, and the view is laid out at 720 px (360dp), then scaled back to 640.
        if (densityDp < 360f) {
            scale = densityDp / 360f;
            viewportWidth = Math.round(containerWidth / scale);
            viewportHeight = Math.round(containerHeight / scale);
        }

        // A top-left pivot keeps the scaled view anchored to the parent's corner instead of
        // shrinking toward its centre.
        webView.setPivotX(0f);
        webView.setPivotY(0f);
        webView.setScaleX(scale);
        webView.setScaleY(scale);
        // Layout params are reassigned only when the target size differs, which avoids needless
        // relayouts.
        if (params.width != viewportWidth || params.height != viewportHeight) {
            params.width = viewportWidth;
            params.height = viewportHeight;
            webView.setLayoutParams(params);
        }
    }

    private void showMediaCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        View frame = namedView("framewebyoutubefullscreen");
        // Only one fullscreen view is held at a time, and only when the frame exists. A rejected
        // view is dismissed at once through its own callback.
        if (mMediaCustomView != null || !(frame instanceof ViewGroup)) {
            callback.onCustomViewHidden();
            return;
        }

        mMediaCustomView = view;
        mMediaCustomCallback = callback;
        ((ViewGroup) frame).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setTranslationZ(dpToPx(110));
        frame.setVisibility(View.VISIBLE);
        frame.bringToFront();
    }

    private void hideMediaCustomView() {
        if (mMediaCustomView == null) return;

        View frame = namedView("framewebyoutubefullscreen");
        if (frame instanceof ViewGroup) {
            ((ViewGroup) frame).removeView(mMediaCustomView);
            frame.setVisibility(View.GONE);
        }
        mMediaCustomView = null;

        // The callback is cleared before it is invoked, and the view is already null, so a
        // re-entrant hide does nothing.
        WebChromeClient.CustomViewCallback callback = mMediaCustomCallback;
        mMediaCustomCallback = null;
        if (callback != null) callback.onCustomViewHidden();
    }

    /** Fit the phone frame once layout has settled. */
    public void applyPhoneLayout() { mMainHandler.post(this::applyPhoneLayoutNow); }

    private void fitCenteredFrame(String name, float maxW, float maxH, int attempt) {
        View frame = namedView(name);
        if (!(frame != null && frame.getParent() instanceof View
                && frame.getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        View parent = (View) frame.getParent();
        int bw = parent.getWidth(), bh = parent.getHeight();
        if (bw <= 0 || bh <= 0) {
            // Up to 40 retries at 50 ms until the parent is laid out. The frame is then capped at
            // the parent size, so 420dp becomes the parent width on a narrower screen.
            if (attempt < 40) mMainHandler.postDelayed(
                    () -> fitCenteredFrame(name, maxW, maxH, attempt + 1), 50);
            return;
        }
        int width = Math.min(dpToPx(maxW), bw);
        int height = Math.min(dpToPx(maxH), bh);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        if (params.width == width && params.height == height) return;
        params.width = width;
        params.height = height;
        frame.setLayoutParams(params);
        Log.i(TAG, "[OVERLAY] " + name + " fitted to the screen: " + width + "x" + height + " px");
    }

    private void applyPhoneLayoutNow() {
        View frame = namedView("framewebcell");
        if (!(frame != null && frame.getParent() instanceof View
                && frame.getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        View parent = (View) frame.getParent();
        int bw = parent.getWidth(), bh = parent.getHeight();
        if (bw <= 0 || bh <= 0) {
            // The shared counter allows 40 retries at 50 ms, about 2 seconds, while the parent has
            // no size yet. It is reset once a size is seen.
            if (mPhoneLayoutRetries++ < 40) mMainHandler.postDelayed(this::applyPhoneLayoutNow, 50);
            return;
        }
        mPhoneLayoutRetries = 0;
        // Registered only once. While media is visible, any move or resize of the phone frame
        // re-applies the media viewport.
        if (!mPhoneLayoutListener) {
            mPhoneLayoutListener = true;
            frame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or2, ob) -> {
                if (mExternalMediaVisible && (l != ol || t != ot || r != or2 || b != ob)) {
                    v.post(this::applyMediaViewport);
                }
            });
        }

        SharedPreferences prefs =
                mActivity.getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
        int[] cutout = cutoutInsets();
        int avoidLeft = dpToPx(8) + cutout[0];
        int avoidTop = dpToPx(8) + cutout[1];
        int avoidRight = dpToPx(8) + cutout[2];
        // Only the side and top insets include the cutout; the bottom keeps just the fixed margin.
        int avoidBottom = dpToPx(8);
        // Kept at 1 or more so the ratio and clamp math below never works with zero or negative
        // space.
        int maxWidth = Math.max(1, bw - avoidLeft - avoidRight);
        int maxHeight = Math.max(1, bh - avoidTop - avoidBottom);
        int savedScale = clampInt(prefs.getInt("phone_size", 100), 70, 140);
        float preferredScale = savedScale / 100f;

        // Large screens with a squarer aspect ratio get a bigger base frame.
        boolean tablet = (float) Math.max(bw, bh) / Math.min(bw, bh) < 1.75f
                && Math.min(bw, bh) >= dpToPx(600);
        float baseWidth = tablet ? PHONE_TABLET_WIDTH_DP : PHONE_DEFAULT_WIDTH_DP;
        float baseHeight = tablet ? PHONE_TABLET_HEIGHT_DP : PHONE_DEFAULT_HEIGHT_DP;
        float maxWidth2 = tablet ? Math.min(maxWidth * 0.46f, dpToPx(460)) : maxWidth * 0.52f;
        float maxHeight2 = tablet ? Math.min(maxHeight * 0.90f, dpToPx(720)) : maxHeight * 0.95f;
        // The saved preference (70 to 140 percent) is used unless the frame would exceed its share
        // of the space. For example, a 0.52 width share that allows only 0.9 of the base width
        // caps a saved 1.2 at 0.9.
        float scale = Math.min(preferredScale, Math.min(
                maxWidth2 / dpToPx(baseWidth), maxHeight2 / dpToPx(baseHeight)));
        int width = Math.max(dpToPx(PHONE_MIN_WIDTH_DP), Math.round(dpToPx(baseWidth) * scale));
        int height = Math.max(dpToPx(PHONE_MIN_HEIGHT_DP), Math.round(dpToPx(baseHeight) * scale));
        // Height is clamped first, keeping the base aspect ratio, then width; the width step only
        // ever shrinks height further, so both limits hold afterwards. The minimum sizes give way
        // when the screen is smaller than they are.
        if (height > maxHeight) {
            width = Math.round(maxHeight * (baseWidth / baseHeight));
            height = maxHeight;
        }
        if (width > maxWidth) {
            height = Math.round(maxWidth * (baseHeight / baseWidth));
            width = maxWidth;
        }
        int usableWidth = Math.max(0, maxWidth - width);
        int horizontal = clampInt(prefs.getInt("phone_position_x", 94), 0, 100);
        int vertical = clampInt(prefs.getInt("phone_position_y", 50), 0, 100);
        // Position is a percentage of the free space left over after the frame. With 1000 px free
        // and the default x of 94, left is avoidLeft + 940, which places the frame near the right
        // edge.
        int left = avoidLeft + Math.round(usableWidth * horizontal / 100f);
        int top = avoidTop + Math.round(Math.max(0, maxHeight - height) * vertical / 100f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // Returns early when nothing changed, so an unchanged call never triggers another layout
        // pass through setLayoutParams.
        if (params.width == width && params.height == height
                && params.leftMargin == left && params.topMargin == top
                && params.gravity == (Gravity.TOP | Gravity.START)) return;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.START;
        params.setMarginStart(left);
        params.setMarginEnd(0);
        params.leftMargin = left;
        params.topMargin = top;
        frame.setLayoutParams(params);
    }

    // Left, top and right safe insets of the display cutout, or zeros when there is none.
    private int[] cutoutInsets() {
        // Left, top and right only; the bottom cutout is never read.
        int[] insets = new int[]{0, 0, 0};
        try {
            // getDisplayCutout requires API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowInsets rootInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                if (rootInsets != null && rootInsets.getDisplayCutout() != null) {
                    insets[0] = rootInsets.getDisplayCutout().getSafeInsetLeft();
                    insets[1] = rootInsets.getDisplayCutout().getSafeInsetTop();
                    insets[2] = rootInsets.getDisplayCutout().getSafeInsetRight();
                }
            }
        } catch (Throwable ignored) {}
        return insets;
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

	/**
	 * A null msg is replaced by "" because many dialog branches call String methods on msg. The
	 * bypass flag is cleared in finally, so it stays off after a throw.
	 */
	void replayDialogWithoutUiPort(int dialogId, String msg) {
		// Replays the dialog while the native UI port is bypassed.
		mUiPortBypass = true;
		try {
			processDialogOnUiThread(dialogId, 0, msg == null ? "" : msg);
		} catch (Throwable error) {
			Log.e("CefOverlayManager", "[CEF] Error replaying dialog ID=" + dialogId, error);
		} finally {
			mUiPortBypass = false;
		}
	}

	/**
	 * msg must be non-null; most branches and the default log call contains, isEmpty or length on
	 * it.
	 */
	private void processDialogOnUiThread(int dialogId, int style, String msg) {
		// Give the native UI port the first chance; fall through to the WebView overlays
		// when it declines.
		if (FlutterUiPort.get(this, mActivity).take(dialogId, msg, mUiPortBypass)) return;
		switch (dialogId) {
			case 20000: mLastPayloads.put("inventory", msg); routeInventory(msg, false); break;
			case 20001: mLastPayloads.put("inventory", msg); routeInventory(msg, true); break;
			case 20002: { // inventory forced close
				hideInventoryOverlay();
				// Resetting drops partial chunks, so a later chunked sync cannot merge with data
				// from before the close.
				mInventoryAssembler.reset(); genericDialogResponseWireId = -1;
				break;
			}
			case 20003: {
				// accept returns null until a full snapshot is assembled. The assembled JSON, not
				// the chunk, is stored as the last inventory payload.
				final InventorySyncAssembler.Snapshot snapshot = mInventoryAssembler.accept(msg);
				if (snapshot != null) {
					mLastPayloads.put("inventory", snapshot.json);
					routeInventory(snapshot.json, snapshot.open || snapshot.shouldOpen);
				}
				break;
			}

			case 20010: showPhoneOverlay();
				// 20010 always shows the phone; the page is synced only for a non-empty payload.
				if (!msg.isEmpty()) { mLastPayloads.put("phone", msg); evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", msg); } break;
			case 20011: hidePhoneOverlay(); mPhoneAssembler.reset(); genericDialogResponseWireId = -1; break;
			case 20012: mLastPayloads.put("phone", msg); evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", msg);
				// The sync runs first; only incoming or outgoing call states raise the overlay.
				if (msg.contains("\"ringing_in\"") || msg.contains("\"dialing\"")) showPhoneOverlay(); break;
			case 20013: {
				final InventorySyncAssembler.Snapshot snapshot = mPhoneAssembler.accept(msg);
				if (snapshot != null) {
					mLastPayloads.put("phone", snapshot.json);
					if (snapshot.open || snapshot.shouldOpen) showPhoneOverlay();
					evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", snapshot.json);
				}
				break;
			}

			case 20020: { // radial
				// Duty syncs go to the native radial when open and to the page when it is visible.
				mLastPayloads.put("radial", msg);
				trackDutyState(msg, false);
				// The duty-sync test runs before the close test, so a duty sync is never treated
				// as a close.
				if (isRadialDutySync(msg)) {
					if (mFlutterRadialOpen) invokeUi("radialSync", radialArgs("main", msg), handled -> {});
					final WebView rv = mWebViews.get("radial");
					// Duty syncs reach the page only while it is visible, but are still stored
					// above.
					if (rv != null && rv.getVisibility() == View.VISIBLE) evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else if (msg.contains("\"close\"") || msg.contains("\"t\":\"close\"")) {
					hideRadialOverlay();
					// The close payload is still sent to the page after hiding it.
					evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else if (radialPageVisible()) {
					showRadialOverlay();
					evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else {
					syncRadial(msg);
				}
				break;
			}
			case 20030: { // atm
				// Native UI first; the WebView page is the fallback when it declines.
				mLastPayloads.put("atm", msg);
				invokeUi("vsAtmSync", msg, handled -> {
					if (handled) {
						// The WebView is hidden only when one exists for that key; the native path
						// never creates one.
						if (mWebViews.containsKey("atm")) hideOverlay("atm");
					} else {
						showOverlay("atm", true);
						evaluateSafeJs("atm", "ViceSideAtmSync", null, msg);
					}
				});
				break;
			}
			// The HUD steps run in order inside one try, so a throw logs and skips the remaining
			// steps for that payload.
			case 20040: try { mLastPayloads.put("hud", msg); trackDutyState(msg, true); onHudSetupPayload(msg); syncServerGps(msg); routeHudPayload(msg); } catch (Throwable t) { Log.e("CefOverlayManager", "[CEF] Error processing ViceSideHudSync", t); } break;

			case 20050: // uikit notif + menu
				// Notify and UI-kit payloads here are not stored, unlike 20150 and 20151.
				if (isNotifyPageKind(msg)) {
					showOverlay("notify", false); evaluateSafeJs("notify", "ViceSideNotifySync", null, msg);
				} else {
					showOverlay("uikit", false); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg);
				}
				break;
			case 20060: mLastPayloads.put("radio", msg); VoicePtt.onRadioSync(msg); evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", msg); break;
			// 20061 differs from 20060 only by showing the overlay; VoicePtt gets the sync before
			// the page.
			case 20061: mLastPayloads.put("radio", msg); VoicePtt.onRadioSync(msg); showOverlay("radio", true); evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", msg); break;

			case 20070: // knock
				mLastPayloads.put("knock", msg);
				invokeUi("vsKnockSync", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("knock")) hideOverlay("knock");
					} else {
						// A hide payload hides the overlay and is still sent to the page.
						if (msg.contains("\"hide\":true")) hideOverlay("knock");
						evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", msg);
					}
				});
				break;
			case 20071: { // open knock
				mLastPayloads.put("knock", msg);
				invokeUi("vsKnockOpen", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("knock")) hideOverlay("knock");
					} else {
						showOverlay("knock", false);
						evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", msg);
					}
				});
				break;
			}

			case 20080: mLastPayloads.put("clothesShop", msg); evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", msg); break;
			case 20081: mLastPayloads.put("clothesShop", msg); showOverlay("clothesShop", true); evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", msg); break;
			case 20082: hideOverlay("clothesShop"); genericDialogResponseWireId = -1; break;
			case 20090: { // toggle open
				// Native UI first; the WebView page only opens when it declines.
				mLastPayloads.put("toggle", msg);
				// Radial and phone are closed before the native UI is asked, whether or not it
				// takes the toggle.
				hideRadialOverlay();
				hideOverlay("phone");
				invokeUi("vsToggleOpen", msg, handled -> {
					if (handled) return;
					showOverlay("toggle", true);
					evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", msg);
				});
				break;
			}
			case 20091: // toggle sync
				mLastPayloads.put("toggle", msg);
				invokeUi("vsToggleSync", msg, handled -> {
					if (!handled) evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", msg);
				});
				break;
			case 20100: mLastPayloads.put("emote", msg); invokeUi("openEmoteMenu", msg, handled -> {
				if (handled) hideOverlay("emote");
				else { showOverlay("emote", true); evaluateSafeJs("emote", "ViceSideEmoteSync", "NewsRpEmoteSetState", msg); }
			}); break;
			case 20101: // vending open — native UI first, else the WebView page
				mLastPayloads.put("vending", msg);
				invokeUi("vsVendingOpen", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("vending")) hideOverlay("vending");
					} else {
						showOverlay("vending", true);
						evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", msg);
					}
				});
				break;
			case 20102: // vending sync — update the live page when the native UI declines
				mLastPayloads.put("vending", msg);
				invokeUi("vsVendingSync", msg, handled -> {
					if (!handled) evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", msg);
				});
				break;
			case 20110: mLastPayloads.put("house", msg); showOverlay("house", true); evaluateSafeJs("house", "ViceSideHouseOpen", "ViceSideHouseSync", msg); break;
			case 20111: mLastPayloads.put("house", msg); evaluateSafeJs("house", "ViceSideHouseSync", null, msg); break;

			case 20112: // Text UI / Interaction prompt
				mLastPayloads.put("textui", msg);
				// Parse JSON: {"action":"drawText","post":{"key":"3","text":"STASH","type":"right"}}
				if (msg != null && msg.startsWith("{")) {
					try {
						org.json.JSONObject json = new org.json.JSONObject(msg);
						String action = json.optString("action", "");
						if ("drawText".equalsIgnoreCase(action)) {
							org.json.JSONObject post = json.optJSONObject("post");
							// A missing post or key falls back to "Y", the same default as
							// mCurrentActionKey.
							String key = post != null ? post.optString("key", "Y") : "Y";
							String text = post != null ? post.optString("text", "") : "";
							showNativeActionTouchUi(key, text);
						} else if ("drawTextUpdate".equalsIgnoreCase(action)) {
							org.json.JSONObject post = json.optJSONObject("post");
							String text = post != null ? post.optString("text", "") : "";
							// An update with empty text is ignored and the current prompt stays.
							if (!text.isEmpty()) {
								showNativeActionTouchUi(mCurrentActionKey, text);
							}
						} else if ("drawTextClose".equalsIgnoreCase(action)) {
							hideNativeActionTouchUi();
						}
					} catch (Throwable error) {
						Log.w("CefOverlayManager", "[TEXTUI] Error parsing textui: " + error);
					}
				}
				// The page receives every text UI payload, parsed or not.
				evaluateSafeJs("textui", "ViceSideTextUISync", "ViceSideTextUiSync", msg);
				break;
			// Chat payloads are never stored as a last payload.
			case 20113: evaluateSafeJs("chat", "ViceSideChatSync", "ViceSideChatPush", msg); break;
			case 20114: case 20115: dealerMenuPacket(dialogId, msg); break;
			case 20116: mLastPayloads.put("admin", msg); showOverlay("admin", true); evaluateSafeJs("admin", "ViceSideAdminSync", null, msg); break;
			case 20117: mLastPayloads.put("admin", msg); evaluateSafeJs("admin", "ViceSideAdminSync", null, msg); break;

			case 20120: mLastPayloads.put("wardrobe", msg); showOverlay("wardrobe", true); evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, msg); break;
			case 20121: mLastPayloads.put("wardrobe", msg); evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, msg); break;
			case 20122: hideOverlay("wardrobe"); genericDialogResponseWireId = -1; break;
			case 20130: // scoreboard — native UI first, WebView page as fallback
				mLastPayloads.put("scoreboard", msg);
				invokeUi("vsScoreboard", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("scoreboard")) { hideOverlay("scoreboard"); }
					} else {
						showOverlay("scoreboard", true);
						evaluateSafeJs("scoreboard", "ViceSideScoreboard.setData", "ViceSideScoreboardSync", msg);
					}
				});
				break;
			case 20140: mLastPayloads.put("garage", msg); showOverlay("garage", true); evaluateSafeJs("garage", "ViceSideGarageSync", null, msg); break;
			case 20141: mLastPayloads.put("garage", msg); evaluateSafeJs("garage", "ViceSideGarageSync", null, msg); break;
			case 20142: hideOverlay("garage"); genericDialogResponseWireId = -1; break;
			case 20150: mLastPayloads.put("uikit", msg); showOverlay("uikit", true); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg); break;
			case 20151: mLastPayloads.put("uikit", msg); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg); break;
			// Only the UI-kit close drops its stored payload; other close cases keep theirs.
			case 20152: mLastPayloads.remove("uikit"); hideOverlay("uikit"); genericDialogResponseWireId = -1; break;
			case 20160: updateNativeVehicleLockButton(msg); break;
			case 20170: mLastPayloads.put("map", msg); getMapLocationPanel().onLocationsPayload(msg); break; // location panel
			case 20190: { // police button / location
				// Any payload containing "polloc" is stored under "polloc", and all others under
				// "polbtn". The handshake clears the pin by removing the "polloc" key.
				final String meta = msg.contains("\"polloc\"") ? "polloc" : "polbtn";
				mLastPayloads.put(meta, msg);
				sendPoliceUi(meta, true);
				break;
			}
			case 20196: EditObject_onServerPayload(msg); break;
			case 20200: invokeUi("vsCityHall", msg, handled -> {}); break;
			case 20210: invokeUi("vsDonasi", msg, handled -> {}); break;
			// Boolean.TRUE.equals treats a null result as not handled.
			case 20220: invokeUi("vsRegSpawn", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[REGSPAWN] vsui did not take dialog 20220"); }); break; // spawn picker
			// Consumed with no action, so it does not reach the unhandled-dialog log.
			case 20230: break;
			case 20240: invokeUi("vsTrunk", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[TRUNK] vsui did not take dialog 20240"); }); break; // vehicle trunk
			case 20245: invokeUi("vsOutfitBag", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[OUTFITBAG] vsui did not take dialog 20245"); }); break; // outfit bag
			case 20246: invokeUi("vsSpeaker", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[SPEAKER] vsui did not take dialog 20246"); }); break; // speaker list
			case 20247: SpeakerAudio.onSync(mActivity, msg); break;                                      // speaker playback
			case 20248: invokeUi("vsTv", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[TV] vsui did not take dialog 20248"); }); break; // TV list
			case 20249: TvPlayer.onSync(mActivity, msg); break;                                         // TV playback
			case 20250: invokeUi("vsMapEd", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[MAPED] vsui did not take dialog 20250"); }); break; // map editor list
			case 20251: MapEdGizmo.onSync(msg); break;                                                   // map editor gizmo
			case 20252: invokeUi("vsKeys", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[VKEY] vsui did not take dialog 20252"); }); break; // key mapper
			case 20253: sendEmptyGuns(msg, 0); break;
			case 20254: invokeUi("vsReport", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[REPORT] vsui did not take dialog 20254"); }); break; // report form
			case 20255: invokeUi("vsStudio", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[STUDIO] vsui did not take dialog 20255"); }); break; // studio
			case 20256: invokeUi("vsDrone", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[DRONE] vsui did not take dialog 20256"); }); break; // drone
			case 20257: invokeUi("vsBursa", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[BURSA] vsui did not take dialog 20257"); }); break; // bursa menu
			case 20258: invokeUi("vsBengkel", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[BENGKEL] vsui did not take dialog 20258"); }); break; // bengkel
			case 20259: invokeUi("vsModshop", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[MODSHOP] vsui did not take dialog 20259"); }); break; // modshop
			case 20260: // session handshake: reset per-session UI state and answer with the auth ticket
				// Cleared so the feature bits are declared again for the new session.
				mCapabilitiesSent = false; // feature bits are declared again for the new session
				// Clear the police location pin only when one is shown.
				if (mLastPayloads.remove("polloc") != null) {
					invokeUi("vsPolBtn", "{\"t\":\"polloc\",\"show\":0}", handled -> {});
				}
				VoicePtt.onNewSession();
				invokeUi("vsDialogClose", null, handled -> {});
				// Close every native panel left over from the previous session.
				invokeUi("vsTrunk", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsOutfitBag", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsSpeaker", "{\"t\":\"close\"}", handled -> {});
				SpeakerAudio.clear();
				TvPlayer.clear();
				invokeUi("vsTv", "{\"t\":\"close\"}", handled -> {});
				MapEdGizmo.off();
				invokeUi("vsMapEd", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsKeys", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsDrone", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsBursa", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsBengkel", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsModshop", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsLadang", "{\"t\":\"close\"}", handled -> {});
				sendEmptyGuns("{\"t\":\"guns\",\"g\":[]}", 0);
				resetDealerUi(false);
				closeHudGate();
				// A missing native symbol is ignored so the rest of the handshake still runs.
				try { nativeResetSync(); } catch (UnsatisfiedLinkError ignored) {}
				// getAuthTicket must not return null. Its length is logged before any delayed task
				// is posted, so a null here would stop both answers from being scheduled.
				final String authTicket = ViceLobbyActivity.getAuthTicket(mActivity);
				Log.i("CefOverlayManager", "[CEF][AUTH] Handshake dialog 20260 answered (ticket len " + authTicket.length() + ')');
				// Declare the feature bits again after connect, with a later second send.
				mMainHandler.postDelayed(() -> dispatchRuntimeCommand("/vsfeat " + vsFeatBits()), 1100L);
				mMainHandler.postDelayed(() -> dispatchRuntimeCommand("/vsfeat " + vsFeatBits()), 4900L);
				// The handshake is answered twice.
				mMainHandler.postDelayed(() -> { SessionLog.mark(1); sendBridgeDialogResponse(20260, 1, 0, authTicket); }, 1200L);
				mMainHandler.postDelayed(() -> sendBridgeDialogResponse(20260, 1, 0, authTicket), 5000L);
				break;

			case 20261: // ladang panel
				invokeUi("vsLadang", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[LADANG] vsui did not take dialog 20261"); });
				break;

			case 20300: // character creator; cancel when the native UI does not take it
				// Sends /vsrcancel when the native UI declines the character creator.
				invokeUi("openCharacter", msg, handled -> { if (!handled) dispatchRuntimeCommand("/vsrcancel"); }); break;
			case 20302: invokeUi("closeCharacter", null, handled -> {}); break;
			default: Log.d("CefOverlayManager", "[CEF] Unhandled custom dialog ID=" + dialogId + " len=" + msg.length()); break;
		}
	}
	/**
	 * Built on the first map payload and reused afterwards.
	 */
	private MapLocationPanel getMapLocationPanel() {
		if (mMapLocationPanel != null) return mMapLocationPanel;
		mMapLocationPanel = new MapLocationPanel(mActivity, new MapLocationPanel.Host() {
			// Hiding the overview also clears its highlight and releases it.
			@Override public void setOverviewMap(boolean visible, float opacity) { final MapOverviewView overview = ensureMapOverview(); if (overview == null) return; overview.setVisibility(visible ? View.VISIBLE : View.GONE); if (!visible) { overview.highlight(false, 0f, 0f); overview.release(); } }
			@Override public void highlight(boolean visible, float x, float y) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.highlight(visible, x, y); }
			@Override public void log(String msg) { Log.i("CefOverlayManager", "[MAP] " + msg); }
			@Override public void command(String c) { dispatchRuntimeCommand(c); }
			@Override public void onPanelVisible(boolean visible) {
				// Only opening the panel hides phone and radial; closing restores nothing.
				if (!visible) return;
				// Native map panel is opening. Make sure the CEF-backed Phone
				// and Radial overlays cannot remain visible underneath it.
				hideRadialOverlay();
				hideOverlay("phone");
			}
			@Override public void setPlacement(float scale, float offsetX, float offsetY) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.setPlacement(scale, offsetX, offsetY); }
			@Override public void setMarkers(float[] worldX, float[] worldY, int[] colors) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.setMarkers(worldX, worldY, colors); }
		});
		return mMapLocationPanel;
	}

    /** Creates the map overview once and keeps it in the content view just below its topmost child. */
    private MapOverviewView ensureMapOverview() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        if (mMapOverview == null) {
            mMapOverview = new MapOverviewView(mActivity);
            mMapOverview.setVisibility(View.GONE);
        }
        int count = content.getChildCount();
        if (mMapOverview.getParent() == null) {
            // count was taken before the add, so index count-1 is just below the current topmost
            // child, or 0 when the content view is empty.
            content.addView(mMapOverview, Math.max(0, count - 1),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (count > 1 && content.indexOfChild(mMapOverview) == count - 1) {
            // It ended up on top: move it back under the last child.
            content.removeView(mMapOverview);
            // After removeView there are count-1 children, so count-2 is just below the last one;
            // with 3 children and the overview at index 2, it ends at index 1 under the remaining
            // top child.
            content.addView(mMapOverview, count - 2,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mMapOverview;
    }

    /**
     * Opens the pause menu through Flutter, falling back to tapping a client menu box.
     */
    public void openPauseMenu() {
        mMainHandler.post(() -> {
            hideRadialOverlay();
            hideOverlay("phone");
            if (mClientMenuOpen) {
                return;
            }
            invokeUi("openPauseMenu", null, ok -> {
                if (ok) {
                    return; // Flutter owns the menu
                }
                // Without a Flutter menu, tap the client menu box (the saved one first).
                int box = mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).getInt("wellalin_menu_box", MENU_BOX_SAVED);
                // A remembered box is tried alone and accepted on any high cover; with none stored
                // the scan starts at box 0 and moves through MENU_BOX_X.
                mMainHandler.postDelayed(() -> tryClientMenuBox(box >= 0 ? box : 0, box >= 0), 180);
            });
        });
    }

    /** Opens the character screen with a test payload; unknown kinds open the creation screen. */
    public void openCharacterTest(String kind) {
        // Only one of five fixed words is put into the JSON below, so no quoting or escaping is
        // needed.
        String safeKind = ("shop".equals(kind) || "barber".equals(kind)
                || "wardrobe".equals(kind) || "oplas".equals(kind))
                ? kind : "create";
        String payload = "{\"v\":1,\"test\":true,\"kind\":\"" + safeKind + "\"," +
                "\"gender\":\"male\",\"money\":999999,\"tone\":0,\"hair\":1,\"hairColour\":1," +
                "\"clothes\":[[27,1],[19,1],[48,1]]," +
                "\"overlays\":[[4,7,1,-1],[4,8,1,-1]]," +
                "\"owned\":[[27,1],[19,1],[48,1]]}";
        mMainHandler.post(() -> invokeUi("openCharacter", payload, ok -> {
            if (!Boolean.TRUE.equals(ok)) {
                Log.w("CefOverlayManager", "[UI] character test screen not available");
            }
        }));
    }

    /**
     * Pushes the stored payload for {@code key} to the vsPolBtn handler; with {@code retry}
     * a failed push is tried once more after 1.5 s. Does nothing while no payload is stored.
     */
    private void sendPoliceUi(String key, boolean retry) {
        String payload = mLastPayloads.get(key);
        if (payload == null) return;
        invokeUi("vsPolBtn", payload, ok -> {
            // The retry passes false, so a key is pushed at most twice per call.
            if (!Boolean.TRUE.equals(ok) && retry) mMainHandler.postDelayed(() -> sendPoliceUi(key, false), 1500);
        });
    }

    /**
     * Pushes the empty-gun list to the vsEmptyGuns handler, retrying every 1.5 s up to ten
     * times until the handler accepts it. A retry is dropped once a newer payload was sent.
     */
    private void sendEmptyGuns(String payload, int failures) {
        // Remembered before the push so a retry scheduled for an older payload can tell it has
        // been superseded.
        mEmptyGunsPayload = payload;
        invokeUi("vsEmptyGuns", payload, ok -> {
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            // failures starts the count of retries already made; pushes with failures 0 through 10
            // give eleven attempts in all.
            if (failures >= 10) {
                // ~15 s of retries without success: give up.
                Log.w("CefOverlayManager", "[EMPTYGUNS] vsui did not take dialog 20253");
                return;
            }
            mMainHandler.postDelayed(() -> {
                // A retry runs only while no different payload has been sent since; a new push
                // replaces this chain.
                if (payload.equals(mEmptyGunsPayload)) {
                    sendEmptyGuns(payload, failures + 1);
                }
            }, 1500);
        });
    }

    /**
     * Invokes a method on the Flutter {@code style.com/game} channel, reached reflectively through
     * the activity's {@code flutterEngine} field. {@code callback} gets true only when the handler
     * answers success with true, false on any other answer or failure.
     */
    @SuppressWarnings("unchecked")
    private void invokeUi(String vsUiMethod, Object args, Consumer<Boolean> callback) {
        try {
            Object engine = null;
            // getDeclaredField sees only the class itself, so the superclass chain is walked until
            // the field is found.
            for (Class<?> c = mActivity.getClass(); c != null && engine == null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField("flutterEngine");
                    f.setAccessible(true);
                    engine = f.get(mActivity);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (engine == null) {
                callback.accept(false);
                return;
            }
            Object executor = engine.getClass().getMethod("getDartExecutor").invoke(engine);
            Object messenger = executor.getClass().getMethod("getBinaryMessenger").invoke(executor);
            Class<?> channelCls = Class.forName("io.flutter.plugin.common.MethodChannel");
            Class<?> messengerCls = Class.forName("io.flutter.plugin.common.BinaryMessenger");
            Class<?> resultCls = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
            Object channel = channelCls.getConstructor(messengerCls, String.class).newInstance(messenger, "style.com/game");
            // MethodChannel.Result is answered by a dynamic proxy, since the Flutter classes are
            // only reached by name.
            Object result = Proxy.newProxyInstance(resultCls.getClassLoader(),
                    new Class<?>[]{resultCls}, (proxy, m, a) -> {
                        // Object methods such as hashCode or toString are answered by this manager
                        // and never reach the callback.
                        if (m.getDeclaringClass() == Object.class) {
                            return m.invoke(this, a);
                        }
                        // error and notImplemented, or a success with anything but true, all count
                        // as false.
                        boolean ok = "success".equals(m.getName()) && a != null && Boolean.TRUE.equals(a[0]);
                        callback.accept(ok);
                        return null;
                    });
            channelCls.getMethod("invokeMethod", String.class, Object.class, resultCls).invoke(channel, vsUiMethod, args, result);
        } catch (Throwable t) {
            // Any reflective failure before the call is sent reports false at once, so the
            // callback may run synchronously.
            Log.w("CefOverlayManager", "[UI] " + vsUiMethod + " failed", t);
            callback.accept(false);
        }
    }

    /**
     * Handles a method call coming from the Flutter UI. {@code call} and {@code result} are the
     * Flutter MethodCall and MethodChannel.Result, used reflectively. Returns false when the
     * call is not handled here.
     */
    public static boolean handleUiCall(Object call, Object result) {
        try {
            // method is a public field on MethodCall; argument(String) is looked up once and
            // reused for every branch below.
            String method = (String) call.getClass().getField("method").get(call);
            Method arg = call.getClass().getMethod("argument", String.class);
            CefOverlayManager manager = getInstance();
            // vsUi calls go to FlutterUiPort even when no manager instance exists.
            if (method != null && method.startsWith("vsUi")) {
                return FlutterUiPort.handleCall(method, arg, call, result);
            }
            // Small-screen calls are checked before the named methods below, so they win on a
            // shared name.
            if (method != null && handleSmallScreenCall(manager, method, call, result)) {
                return true;
            }
            // Answers with the layout JSON itself, so it returns before the shared success(null)
            // at the end.
            if ("hudLayout".equals(method)) {
                if (manager == null) return false;
                Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                        .getMethod("success", Object.class).invoke(result, manager.hudLayoutJson());
                return true;
            }
            if ("menuState".equals(method)) {
                Object open = arg.invoke(call, "open");
                if (manager != null) manager.onUiMenu(Boolean.TRUE.equals(open), (String) arg.invoke(call, "tab"));
            } else if ("openMap".equals(method)) {
                if (manager != null) manager.openMapPanel();
            } else if ("gameEmbedClear".equals(method)) {
                if (manager != null) manager.clearGameEmbed();
            } else if ("inventoryState".equals(method)) {
                Object open = arg.invoke(call, "open");
                if (manager != null) manager.onUiInventory(Boolean.TRUE.equals(open));
            } else if ("inventoryAsset".equals(method)) {
                if (manager == null) return false;
                Object savedName = arg.invoke(call, "name");
                manager.readInventoryAsset(savedName instanceof String ? (String) savedName : null, result);
                return true; // readInventoryAsset answers the result itself
            } else if ("nativeAction".equals(method)) {
                Object action = arg.invoke(call, "action");
                if (manager != null && action instanceof Number) {
                    manager.sendActionButtonSafely(((Number) action).intValue());
                }
            } else if ("dealerClosed".equals(method)) {
                if (manager != null) manager.mMainHandler.post(manager::onDealerClosedByUi);
            } else if ("radialCommand".equals(method)) {
                Object command = arg.invoke(call, "command");
                if (manager != null && command instanceof String) {
                    manager.dispatchRuntimeCommand((String) command);
                }
            } else if ("radialAction".equals(method)) {
                Object kind = arg.invoke(call, "kind");
                if (manager != null && kind instanceof String) {
                    manager.onRadialAction((String) kind, arg.invoke(call, "value"));
                }
            } else if ("radialState".equals(method)) {
                if (manager != null) {
                    manager.onFlutterRadialState(Boolean.TRUE.equals(arg.invoke(call, "open")),
                            Boolean.TRUE.equals(arg.invoke(call, "byPlayer")));
                }
            } else if ("radialWebPopup".equals(method)) {
                Object popup = arg.invoke(call, "popup");
                if (manager != null) {
                    manager.openRadialPagePopup(
                            (String) arg.invoke(call, "menu"),
                            popup instanceof String ? (String) popup : "");
                }
            } else if (("exitGame".equals(method) || "restartApp".equals(method)) && manager != null) {
                Activity app = manager.mActivity;
                boolean restart = "restartApp".equals(method);
                manager.mMainHandler.post(() -> {
                    if (restart) {
                        restartApp(app, "ui");
                    } else {
                        exitApp(app, "ui");
                    }
                });
            } else if ("openUrl".equals(method) && manager != null) {
                // A missing or non-string url becomes an empty string, which the prefix check
                // refuses.
                Object url = arg.invoke(call, "url");
                String target = url instanceof String ? (String) url : "";
                // Only WhatsApp links may be opened from the UI.
                if (!target.startsWith("https://wa.me/")
                        && !target.startsWith("https://api.whatsapp.com/")) {
                    Log.w("CefOverlayManager", "[UI] openUrl refused: " + target);
                } else {
                    Activity app = manager.mActivity;
                    manager.mMainHandler.post(() -> {
                        try {
                            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            app.startActivity(open);
                        } catch (Throwable t) {
                            Log.w("CefOverlayManager", "[UI] openUrl failed", t);
                        }
                    });
                }
            } else if (!VoicePtt.onUiCall(method, call)) {
                return false;
            }
            // Every branch that reaches here is answered with success(null), including a refused
            // openUrl and calls ignored for lack of a manager.
            Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                    .getMethod("success", Object.class).invoke(result, (Object) null);
            return true;
        } catch (Throwable t) {
            Log.w("CefOverlayManager", "[UI] call failed", t);
            return false;
        }
    }

    /**
     * Leaves the game: removes the activity's task and kills the process.
     */
    public static void exitApp(Activity activity, String via) {
        // The Throwable is only logged, to record which caller asked for the exit.
        android.util.Log.w("CefOverlayManager", "[EXIT] exit (" + via + ")",
            new Throwable("exit caller"));
        if (activity != null) {
            try {
                activity.finishAndRemoveTask();
            } catch (Throwable ignored) {
            }
        }
        // The process is killed even when no activity was given or finishing it threw.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Restarts the app: launches a fresh instance in a new task, finishes the activity
     * and kills the process.
     */
    public static void restartApp(Activity activity, String via) {
        android.util.Log.w("CefOverlayManager", "[EXIT] restart (" + via + ")");
        if (activity != null) {
            try {
                Intent launch = activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.getPackageName());
                if (launch != null) {
                    // CLEAR_TASK with NEW_TASK starts the relaunched instance in a fresh task
                    // instead of on top of the one being finished.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launch);
                }
            } catch (Throwable t) {
                android.util.Log.e("CefOverlayManager", "[EXIT] relaunch failed", t);
            }
            // The activity is finished and the process killed even when the relaunch failed.
            try {
                activity.finish();
            } catch (Throwable ignored) {
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Entry for native callers. */
    public static void exitApp(Activity activity) {
        exitApp(activity, "native");
    }

    public static void restartApp(Activity activity) {
        restartApp(activity, "channel");
    }

    public void notifyUi(String vsUiMethod) {
        invokeUi(vsUiMethod, null, ok -> {
        });
    }

    /** Called when the Flutter menu opens, closes or switches to another tab. */
    public void onUiMenu(boolean open, String tab) {
        // Runs on the main handler; with no HUD found the event is dropped, including a close.
        mMainHandler.post(() -> {
            LegacyHudFilterLayout hud = hudFilter();
            if (hud == null) return;
            if (!open) {
                // Restore the hidden overlays once when the menu closes.
                if (mUiMenu) {
                    mUiMenu = false;
                    leaveClientMenu(hud);
                }
            } else {
                // Stored before the overlays are hidden so keepOverlaysAside already sees the new
                // tab.
                mUiMenuTab = tab;
                if (!mUiMenu) {
                    mUiMenu = true;
                    mClientMenuOpen = true;
                    mGameSettingsRequested = false;
                    hud.setMenuMode(true);
                    // The hidden list starts empty for each Flutter menu session so only this
                    // session's views are restored on close.
                    mMenuHiddenViews.clear();
                    keepOverlaysAside(hud);
                    Log.i("CefOverlayManager", "[MENU] Flutter menu open (" + mMenuHiddenViews.size() + " overlays aside)");
                    // Keep the overlays aside until the menu reports closed.
                    watchUiMenu(hud);
                }
                // Game settings show only on the GAME tab.
                if ("GAME".equals(tab)) {
                    if (sFlutterGameTab) {
                        flutterGameSettings();
                    } else {
                        showGameSettings(hud);
                    }
                } else {
                    hideGameSettings();
                }
            }
        });
    }

    /**
     * Hides overlays again every 250 ms while the Flutter menu is open.
     */
    private void watchUiMenu(LegacyHudFilterLayout hud) {
        // Stops on its own once mUiMenu is cleared; one chain starts per open transition.
        mMainHandler.postDelayed(() -> {
            if (!mUiMenu) return;
            keepOverlaysAside(hud);
            watchUiMenu(hud);
        }, 250);
    }

    private LegacyHudFilterLayout hudFilter() {
        // getIdentifier returns 0 when no such id exists, in which case no HUD is returned.
        int id = mActivity.getResources().getIdentifier("interfaces_frame", "id", mActivity.getPackageName());
        View v = id != 0 ? mActivity.findViewById(id) : null;
        return v instanceof LegacyHudFilterLayout ? (LegacyHudFilterLayout) v : null;
    }

    /** Taps one candidate client menu box and waits for the menu to appear. */
    private void tryClientMenuBox(int box, boolean saved) {
        LegacyHudFilterLayout hud = hudFilter();
        if (hud == null || hud.getHeight() <= 0 || hud.getVisibility() != View.VISIBLE) {
            Log.w("CefOverlayManager", "[MENU] client HUD not ready, menu not opened");
            return;
        }
        // Cover before the tap is the baseline waitClientMenu compares against.
        float cover = clientMenuState(hud)[0];
        // Tap point in HUD pixels: with a 2000×1000 HUD, box 1 is tapped at (148, 311).
        hud.tapThrough(hud.getWidth() * MENU_BOX_X[box], hud.getHeight() * 0.3110f);
        Log.i("CefOverlayManager", "[MENU] client menu box " + box + " tapped (cover " + cover + ")");
        waitClientMenu(hud, box, saved, cover, 0);
    }

    private void waitClientMenu(LegacyHudFilterLayout hud, int box, boolean saved, float before, int attempt) {
        mMainHandler.postDelayed(() -> {
            // Polls every 150 ms, 20 checks at most, so about 3 s per box; a menu opened by any
            // other path ends the wait.
            if (mClientMenuOpen) {
                return;
            }
            float after = clientMenuState(hud)[0];
            // A high cover that rose after the tap means this box opened the menu; remember it.
            if (after >= 0.7f && (saved || after > before + 0.3f)) {
                Log.i("CefOverlayManager", "[MENU] box " + box + " opened the menu (cover " + after + ", " + (attempt + 1) * 150 + " ms)");
                if (!saved) {
                    mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).edit().putInt("wellalin_menu_box", box).apply();
                }
                enterClientMenu(hud);
            } else if (attempt < 19) {
                waitClientMenu(hud, box, saved, before, attempt + 1); // the menu may just take longer to render
            } else {
                // Only an unsaved scan moves on to the next box; a failing remembered box ends the
                // attempt.
                if (!saved && box + 1 < MENU_BOX_X.length) {
                    tryClientMenuBox(box + 1, false); // the box did not open the menu, move on
                } else {
                    Log.w("CefOverlayManager", "[MENU] client menu did not open (cover " + after + ")");
                }
            }
        }, 150);
    }

    private void enterClientMenu(LegacyHudFilterLayout hud) {
        mClientMenuOpen = true;
        mGameSettingsRequested = false;
        hud.setMenuMode(true);
        // Touch coordinates are fractions of the HUD; a tap in this band while settings are shown
        // clears the side embed in the toggle frame.
        hud.setMenuTouchListener((x, y) -> {
            if (mGameSettingsShown && x >= 0.175f && x < 0.390f && y >= 0.255f && y < 0.3356f) {
                WebView toggle = getWebView("toggle");
                if (toggle != null) toggle.evaluateJavascript("window.ViceSideEmbedClear&&ViceSideEmbedClear()", null);
            }
        });
        mMenuHiddenViews.clear();
        if (hud.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) hud.getParent();
            // Unlike keepOverlaysAside, this first pass also hides the toggle, ui_layout and
            // dialog frames.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                // SurfaceViews stay; every other visible sibling of the HUD is hidden
                if (v != hud && !(v instanceof SurfaceView) && v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.INVISIBLE);
                    mMenuHiddenViews.add(v);
                }
            }
        }
        Log.i("CefOverlayManager", "[MENU] client menu open (" + mMenuHiddenViews.size() + " overlays aside)");
        // Watching begins after 200 ms, giving the menu time to settle before cover is sampled.
        mMainHandler.postDelayed(() -> watchClientMenu(hud, 0), 200);
    }

    private void watchClientMenu(LegacyHudFilterLayout hud, int closedTicks) {
        if (!mClientMenuOpen) {
            return;
        }
        float[] state = clientMenuState(hud);
        // Only a run of low-cover checks means the menu truly closed
        closedTicks = state[0] < 0.5f ? closedTicks + 1 : 0;
        // GAME tab misses are only counted on checks where the menu still looks open.
        if (closedTicks == 0) {
            mGameTabMisses = state[1] > 0f ? 0 : mGameTabMisses + 1;
            // The settings frame went away while the GAME tab is still up: show it again
            if (state[1] > 0f && mGameSettingsShown && !gameSettingsFrameVisible()) {
                mGameSettingsShown = false;
            }
            if (state[1] > 0f && !mGameSettingsShown) {
                showGameSettings(hud);
            } else if (mGameTabMisses >= 2 && mGameSettingsShown) {
                hideGameSettings(); // the GAME tab was missed twice in a row
            }
        }
        // Four low-cover checks in a row, about 1 s at 250 ms, or a HUD that is no longer visible
        // ends menu mode.
        if (closedTicks < 4 && hud.getVisibility() == View.VISIBLE) {
            keepOverlaysAside(hud);
            final int next = closedTicks;
            mMainHandler.postDelayed(() -> watchClientMenu(hud, next), 250);
            return;
        }
        leaveClientMenu(hud);
        // The client menu may show again; watch for it.
        watchMenuReopen(hud, 0, 0);
    }

    /** Hides every visible sibling of the HUD except SurfaceViews, the toggle frame, ui_layout and the
     *  dialog frame; on the EMOTE tab and small-screen tabs of the Flutter menu the uikit and notify frames stay too. */
    private void keepOverlaysAside(View hud) {
        if (!(hud.getParent() instanceof ViewGroup)) {
            return;
        }
        int toggleId = mActivity.getResources().getIdentifier("framewebtoggle", "id", mActivity.getPackageName());
        // Closing needs cover below 0.5 but opening needs at least 0.7 elsewhere, so values in
        // between neither open nor close.
        boolean viceSmallScreen = mUiMenu
                && ("EMOTE".equals(mUiMenuTab) || isSmallScreenCover(mUiMenuTab));
        int[] visibleOwn = viceSmallScreen ? new int[]{
                mActivity.getResources().getIdentifier("framewebuikit", "id", mActivity.getPackageName()),
                mActivity.getResources().getIdentifier("framewebnotify", "id", mActivity.getPackageName()),
                mActivity.getResources().getIdentifier("framewebdialog", "id", mActivity.getPackageName()),
        } : new int[0];
        int[] always = new int[]{
            mActivity.getResources().getIdentifier("ui_layout", "id", mActivity.getPackageName()),
            mActivity.getResources().getIdentifier("framewebdialog", "id", mActivity.getPackageName()),
        };
        ViewGroup parent = (ViewGroup) hud.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v == hud || v instanceof SurfaceView || v.getId() == toggleId) {
                continue;
            }
            boolean kept = false;
            for (int id : visibleOwn) {
                // A resource that does not exist yields id 0 and keeps nothing.
                kept |= id != 0 && v.getId() == id;
            }
            for (int id : always) {
                kept |= id != 0 && v.getId() == id;
            }
            if (kept) {
                continue;
            }
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.INVISIBLE);
                // Called every 250 ms while a menu is open, so each view is listed once.
                if (!mMenuHiddenViews.contains(v)) {
                    mMenuHiddenViews.add(v);
                }
            }
        }
    }

    /** Watches for the client menu showing again after it closed; when it is seen open on two
     *  checks in a row, menu mode comes back. */
    private void watchMenuReopen(LegacyHudFilterLayout hud, int openedTicks, int ticks) {
        // At most 12 checks, about 3 s; a block set by closeClientMenuForScreen stops the chain
        // before it starts.
        if (mClientMenuOpen || ticks >= 12 || SystemClock.uptimeMillis() < mMenuRedetectBlockedUntil) {
            return;
        }
        mMainHandler.postDelayed(() -> {
            // The block is checked again when the delayed check runs, as it may have been set
            // after scheduling.
            if (mClientMenuOpen || SystemClock.uptimeMillis() < mMenuRedetectBlockedUntil) {
                return;
            }
            // Two open-looking checks in a row are needed, so one high sample while the menu fades
            // does not re-enter menu mode.
            int opened = clientMenuState(hud)[0] >= 0.7f ? openedTicks + 1 : 0;
            if (opened >= 2) {
                Log.i("CefOverlayManager", "[MENU] client menu still open, menu mode back");
                enterClientMenu(hud);
            } else {
                watchMenuReopen(hud, opened, ticks + 1);
            }
        }, 250);
    }

    /**
     * Closes an open Flutter or client menu so another screen can show.
     * Returns whether a menu was closed.
     */
    public boolean closeClientMenuForScreen() {
        if (!mClientMenuOpen) {
            return false;
        }
        if (mUiMenu) {
            // Fire and forget: local menu state is cleared at once without waiting for Flutter's
            // answer.
            invokeUi("closePauseMenu", null, ok -> {
            });
            LegacyHudFilterLayout hud = hudFilter();
            mUiMenu = false;
            if (hud != null) leaveClientMenu(hud);
            Log.i("CefOverlayManager", "[MENU] Flutter menu closed for a Side City screen");
            return true;
        }
        LegacyHudFilterLayout hud = hudFilter();
        if (hud == null) {
            return false;
        }
        // Here the default is 0 and an out-of-range stored value is clamped, so MENU_BOX_X is
        // never indexed outside its bounds.
        int box = mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).getInt("wellalin_menu_box", 0);
        if (box < 0 || box >= MENU_BOX_X.length) {
            box = 0;
        }
        // For 4 s watchMenuReopen ignores high cover, so the menu still on screen after this tap
        // is not taken as reopened.
        mMenuRedetectBlockedUntil = SystemClock.uptimeMillis() + 4000;
        hud.tapThrough(hud.getWidth() * MENU_BOX_X[box], hud.getHeight() * 0.3110f);
        leaveClientMenu(hud);
        Log.i("CefOverlayManager", "[MENU] client menu closed for a Side City screen");
        return true;
    }

    private void leaveClientMenu(LegacyHudFilterLayout hud) {
        mClientMenuOpen = false;
        hideGameSettings();
        hud.setMenuTouchListener(null);
        hud.setMenuMode(false);
        // Restore only views that are still hidden; others changed state on their own
        for (View v : mMenuHiddenViews) {
            // Views that became visible or gone while the menu was open keep that state; only
            // views still invisible are restored.
            if (v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }
        mMenuHiddenViews.clear();
        Log.i("CefOverlayManager", "[MENU] client menu closed, overlays back");
    }

    // Samples the client's menu surface: [0] = highest share of opaque pixels in a row of the
    // tab strip, [1] = 1 when the white marker pixels are seen.
    private static float[] clientMenuState(ViewGroup root) {
        float[] result = new float[2];
        TextureView chromeView = findTextureView(root);
        if (chromeView == null || !chromeView.isAvailable()) return result;
        Bitmap bitmap;
        try {
            bitmap = chromeView.getBitmap(96, 54);
        } catch (Throwable error) {
            return result;
        }
        if (bitmap == null) return result;
        // Coordinates are fixed to the 96x54 bitmap taken above. Both the center and the bottom
        // check must find a white pixel for result[1] to be 1.
        boolean center = isWhite(bitmap.getPixel(39, 12)) || isWhite(bitmap.getPixel(46, 12));
        boolean bottom = isWhite(bitmap.getPixel(39, 11)) || isWhite(bitmap.getPixel(46, 13));
        float gray = 0.0f;
        for (int y = 4; y <= 17; y++) {
            int n = 0;
            int dark = 0;
            for (int x = 24; x < 72; x++) {
                n++;
                // The unsigned shift gives the alpha byte, 0 to 255. For example, 24 of the 48
                // pixels in a row above 110 give 0.5 for that row.
                if ((bitmap.getPixel(x, y) >>> 24) > 110) dark++;
            }
            gray = Math.max(gray, dark / (float) n);
        }
        // Only reached when a bitmap exists. The early returns above leave result at {0, 0}.
        bitmap.recycle();
        result[0] = gray;
        result[1] = (center && bottom) ? 1.0f : 0.0f;
        return result;
    }

    private static boolean isWhite(int pixel) {
        // Alpha above 200 and each of red, green and blue above 210.
        return (pixel >>> 24) > 200 && ((pixel >> 16) & 0xFF) > 210 && ((pixel >> 8) & 0xFF) > 210
                && (pixel & 0xFF) > 210;
    }

    private void showGameSettings(ViewGroup root) {
        int frameId = mActivity.getResources().getIdentifier("framewebtoggle", "id", mActivity.getPackageName());
        View frame = frameId != 0 ? mActivity.findViewById(frameId) : null;
        WebView chrome = ensureOverlayConfigured("toggle");
        if (frame == null || chrome == null || root.getWidth() <= 0) return;
        int rw = root.getWidth();
        int rh = root.getHeight();
        float sx = mUiMenu ? 0.2978f : 0.3356f;
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) lp;
            // The margin and width add up to the full width, since 0.175 + 0.65 + 0.175 = 1, so
            // the frame is centered. For rw = 2400 that gives width 1560 and left margin 420.
            fl.width = Math.round(rw * 0.65f);
            fl.height = Math.round(rh * 0.6144f);
            fl.leftMargin = Math.round(rw * 0.175f);
            fl.topMargin = Math.round(rh * sx);
            fl.gravity = Gravity.TOP | Gravity.START;
            frame.setLayoutParams(fl);
        }
        frame.setVisibility(View.VISIBLE);
        chrome.setVisibility(View.VISIBLE);
        mGameSettingsShown = true;
        // Root height in CSS pixels. For example, 1080 px at density 2.75 gives about 392.7.
        float html5px = rh / mActivity.getResources().getDisplayMetrics().density;
        runWhenPageReady(chrome, "window.ViceSideEmbedGame?ViceSideEmbedGame(true," + html5px + "):false", 0);
        String currentToggle = mLastPayloads.get("toggle");
        if (currentToggle != null) evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", currentToggle);
        // /toggle is sent on the first show only, while mGameSettingsRequested stays false.
        if (!mGameSettingsRequested) {
            mGameSettingsRequested = true;
            dispatchRuntimeCommand("/toggle");
        }
        Log.i("CefOverlayManager", "[MENU] Side City settings shown in tab GAME");
    }

    void clearGameEmbed() {
        mMainHandler.post(() -> {
            WebView chrome = getWebView("toggle");
            if (chrome != null) chrome.evaluateJavascript("window.ViceSideEmbedClear&&ViceSideEmbedClear()", null);
        });
    }

    private boolean gameSettingsFrameVisible() {
        int frameId = mActivity.getResources().getIdentifier("framewebtoggle", "id", mActivity.getPackageName());
        View frame = frameId != 0 ? mActivity.findViewById(frameId) : null;
        WebView chrome = getWebView("toggle");
        return frame != null && frame.getVisibility() == View.VISIBLE
                && chrome != null && chrome.getVisibility() == View.VISIBLE;
    }

    private void hideGameSettings() {
        // Does nothing unless showGameSettings marked the frame shown, so the layout reset below
        // follows a show.
        if (!mGameSettingsShown) return;
        mGameSettingsShown = false;
        int frameId = mActivity.getResources().getIdentifier("framewebtoggle", "id", mActivity.getPackageName());
        View frame = frameId != 0 ? mActivity.findViewById(frameId) : null;
        WebView chrome = getWebView("toggle");
        if (chrome != null) chrome.evaluateJavascript("window.ViceSideEmbedGame&&ViceSideEmbedGame(false)", null);
        if (frame != null) {
            frame.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = frame.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) lp;
                // Restores full size and zero margins that showGameSettings overrode.
                fl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                fl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                fl.leftMargin = 0;
                fl.topMargin = 0;
                frame.setLayoutParams(fl);
            }
        }
        Log.i("CefOverlayManager", "[MENU] Side City settings hidden");
    }

    // Retries the script until the page answers "true", at most 30 times.
    private void runWhenPageReady(final WebView chrome, final String script, final int attempt) {
        chrome.evaluateJavascript(script, value -> {
            // evaluateJavascript returns the result JSON-encoded, so only a literal true stops the
            // retries. At most 30 retries 150 ms apart, about 4.5 s.
            if (!"true".equals(value) && attempt < 30) {
                mMainHandler.postDelayed(() -> runWhenPageReady(chrome, script, attempt + 1), 150L);
            }
        });
    }

    private static TextureView findTextureView(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findTextureView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void openClientEmotes() {
        mMainHandler.post(() -> {
            hideRadialOverlay();
            hideOverlay("phone");
            dispatchRuntimeCommand("/e");
            Log.i("CefOverlayManager", "[EMOTE] radial -> /e (server emote menu)");
        });
    }

    public void toggleMapPanel() {
        mMainHandler.post(() -> getMapLocationPanel().toggle());
    }

    public void openMapPanel() {
        mMainHandler.post(() -> getMapLocationPanel().open());
    }

    private static int vsFeatBits() {
        int f = 0x5EEF779F;
        // Each readiness check that returns true adds one bit to the base value. A check that
        // throws or returns false leaves its bit unset.
        try { if (nativeStudioReady()) f |= 0x0800; } catch (Throwable ignored) {}
        try { if (nativeTvModelsReady()) f |= 0x8000; } catch (Throwable ignored) {}
        try { if (nativeDroneModelsReady()) f |= 0x01000000; } catch (Throwable ignored) {}
        try { if (nativeEmptyGunsReady()) f |= 0x20000000; } catch (Throwable ignored) {}
        try { if (nativeLadangModelsReady()) f |= 0x40; } catch (Throwable ignored) {}
        try { if (nativeMansionModelsReady()) f |= 0x80000000; } catch (Throwable ignored) {}
        return f;
    }

    private void onHudSetupPayload(String json) {
        // Exact text match, so a space after the colon is not recognized.
        boolean buttons = json.contains("\"hudButtons\":1");
        // The gate opens on the first HUD data, or on a setVisible payload that contains "true"
        // anywhere.
        if (mHudGateClosed && (json.contains("ui:setHudData")
                || (json.contains("ui:setVisible") && json.contains("true")))) {
            SessionLog.mark(2);
            openHudGate("hud sync");
            finishRuntimeLoading();
        }
        if (json.contains("ui:setupUI")) {
            mLastHudSetupJson = json;
            getMapLocationPanel().onServerSession(buttons);
            // Capabilities are sent once, while mCapabilitiesSent stays false.
            if (!mCapabilitiesSent) {
                mCapabilitiesSent = true;
                String cap;
                // On 32-bit processes emotes are checked only when characters are ready. The
                // 64-bit branch never reports 15.
                if (!android.os.Process.is64Bit()) {
                    boolean characters = false;
                    try {
                        characters = nativeCharactersReady();
                    } catch (Throwable ignored) {
                    }
                    boolean emotes = false;
                    if (characters) {
                        try {
                            emotes = nativeEmotesReady();
                        } catch (Throwable ignored) {
                        }
                    }
                    cap = emotes ? "/vsccap 17" : (characters ? "/vsccap 16" : "/vsccap 15");
                } else {
                    boolean emotes = false;
                    try {
                        emotes = nativeEmotesReady();
                    } catch (Throwable ignored) {
                    }
                    cap = emotes ? "/vsccap 17" : "/vsccap 16";
                }
                dispatchRuntimeCommand(cap);
                dispatchRuntimeCommand("/vsfeat " + vsFeatBits());
            }
        }
        long now = SystemClock.uptimeMillis();
        // /hudbtnready is sent at most once every 15 s of uptime.
        if (buttons && now - mLastHudButtonsReadyMs > 15_000L) {
            mLastHudButtonsReadyMs = now;
            dispatchRuntimeCommand("/hudbtnready");
        }
    }

    private static void syncServerGps(String json) {
        if (json == null || !json.contains("\"gpsactive\"")) return;
        try {
            Matcher active = GPS_ACTIVE.matcher(json);
            if (!active.find()) return;
            // Any value other than "0" means active.
            boolean on = !"0".equals(active.group(1));
            float wx = 0.0f;
            float wy = 0.0f;
            String label = null;
            if (on) {
                Matcher mx = GPS_X.matcher(json);
                Matcher my = GPS_Y.matcher(json);
                // An active GPS without both coordinates leaves the waypoint unchanged.
                if (!mx.find() || !my.find()) return;
                wx = Float.parseFloat(mx.group(1));
                wy = Float.parseFloat(my.group(1));
                Matcher ml = GPS_LABEL.matcher(json);
                // Strips six-hex-digit brace tags, so "{FF0000}Bank" becomes "Bank".
                if (ml.find()) label = ml.group(1).replaceAll("\\{[0-9A-Fa-f]{6}\\}", "");
            }
            // When inactive, the waypoint gets 0, 0 and a null label.
            WaypointHudView.fromServer(on, wx, wy, label);
        } catch (Throwable error) {
            Log.w("CefOverlayManager", "[GPS] server GPS in the HUD sync not read", error);
        }
    }

    // mHudRoute: 1 = the Flutter UI draws the HUD, 2 = the HTML HUD page draws it.
    private void routeHudPayload(String json) {
        if (json.contains("\"ui:setHudData\"")) {
            mLastHudDataJson = json;
        } else if (json.contains("\"tdm:state\"")) {
            mLastTdmJson = json;
        }
        long now = SystemClock.uptimeMillis();
        // mHudAskedAt marks the oldest unanswered ask. If 4 s pass without any answer, the HTML
        // page takes over even while the Flutter call is still pending.
        if (mHudRoute != 2 && mHudAskedAt != 0L && now - mHudAskedAt > 4_000L) {
            useHudWebView("no answer from the Flutter UI for " + (now - mHudAskedAt) + " ms", json);
        } else if (mHudRoute == 2 || mHudEditorOpen) {
            evaluateSafeJs("hud", "ViceSideHudSync", null, json);
        }
        // Captured before the async answer. If the page already got this json, the fallback below
        // does not send it a second time.
        boolean seesPage = mHudRoute == 2 || mHudEditorOpen;
        // Only set when zero, so repeated syncs do not push the timeout forward. Any answer resets
        // it to zero.
        if (mHudAskedAt == 0L) {
            mHudAskedAt = now;
        }
        invokeHudUi("hudSync", json, seen -> {
            mHudAskedAt = 0L;
            if (seen) {
                useFlutterHud();
            } else {
                useHudWebView("the Flutter UI did not take the HUD", seesPage ? null : json);
            }
        });
    }

    private void useHudWebView(String reason, String json) {
        if (mHudRoute == 2) return;
        mHudRoute = 2;
        Log.w("CefOverlayManager", "[HUD] HTML HUD page draws the HUD: " + reason);
        // Cancels a pending release, so the page being shown now is not destroyed a moment later.
        mMainHandler.removeCallbacks(mReleaseHudPage);
        showOverlay("hud", false);
        if (!mHudEditorOpen) {
            // A freshly shown page has missed earlier syncs, so the last HUD data and tdm state
            // are replayed first. The one equal to json is skipped because it is sent below. With
            // the editor open the page has already been receiving syncs.
            if (mLastHudDataJson != null && !mLastHudDataJson.equals(json)) {
                evaluateSafeJs("hud", "ViceSideHudSync", null, mLastHudDataJson);
            }
            if (mLastTdmJson != null && !mLastTdmJson.equals(json)) {
                evaluateSafeJs("hud", "ViceSideHudSync", null, mLastTdmJson);
            }
        }
        if (json != null) {
            evaluateSafeJs("hud", "ViceSideHudSync", null, json);
        }
    }

    private void useFlutterHud() {
        if (mHudRoute == 1) return;
        if (mHudRoute == 2) {
            Log.i("CefOverlayManager", "[HUD] the Flutter UI draws the HUD again");
        }
        mHudRoute = 1;
        invokeHudUi("hudLayout", hudLayoutJson(), answered -> {});
        if (!mHudEditorOpen && mWebViews.containsKey("hud")) {
            mMainHandler.removeCallbacks(mReleaseHudPage);
            // The release waits 300 ms and replaces any pending one, so at most one is queued.
            mMainHandler.postDelayed(mReleaseHudPage, 300L);
        }
    }

    private void releaseHudWebView() {
        // Checked again at run time, because the editor or the HTML route may have taken the page
        // during the delay.
        if (mHudEditorOpen || mHudRoute == 2) return;
        WebView page = mWebViews.remove("hud");
        if (page == null) return;
        mConfiguredState.remove("hud");
        mPageReady.remove("hud");
        mPendingSnapshots.remove("hud");
        WebViewSlotRecovery.releaseFailedView(page);
        Log.i("CefOverlayManager", "[HUD] HTML HUD page released: the Flutter UI draws the HUD");
    }

    private void onHudEditor(boolean open) {
        if (open) {
            mMainHandler.removeCallbacks(mReleaseHudPage);
            // While Flutter draws and the editor is closed, routeHudPayload sends nothing to the
            // page. The cached state is replayed before the editor uses it.
            if (!mHudEditorOpen && mHudRoute != 2) {
                if (mLastHudDataJson != null) {
                    evaluateSafeJs("hud", "ViceSideHudSync", null, mLastHudDataJson);
                }
                if (mLastTdmJson != null) {
                    evaluateSafeJs("hud", "ViceSideHudSync", null, mLastTdmJson);
                }
            }
            mHudEditorOpen = true;
            invokeHudUi("hudEditor", Boolean.TRUE, answered -> {});
            return;
        }
        if (!mHudEditorOpen) return;
        mHudEditorOpen = false;
        invokeHudUi("hudLayout", hudLayoutJson(), answered -> {});
        invokeHudUi("hudEditor", Boolean.FALSE, answered -> {});
        if (mHudRoute != 2) {
            // After the editor closes, the page is released 1.5 s later unless the HTML route is
            // active.
            mMainHandler.postDelayed(mReleaseHudPage, 1500L);
        }
    }

    String hudLayoutJson() {
        JSONObject data = new JSONObject();
        try {
            String layout = mActivity
                    .getSharedPreferences("vice_side_hud_layout", Activity.MODE_PRIVATE)
                    .getString("storage_json", "");
            // The second store is used only when the first is empty or missing.
            if (layout == null || layout.isEmpty()) {
                layout = mActivity
                        .getSharedPreferences("xyron_hud_render_settings", Activity.MODE_PRIVATE)
                        .getString("hud_layout", "");
            }
            data.put("layout", layout != null ? layout : "");
            SharedPreferences settings = mActivity
                    .getSharedPreferences("hud_render_settings", Activity.MODE_PRIVATE);
            // Unset values default to 100 percent and a scale of 1.0. On a read error, the JSON
            // keeps whatever was put before the failure.
            data.put("barsScale", settings.getInt("hud_bars_scale", 100));
            data.put("hungerScale", settings.getInt("hud_hunger_scale", 100));
            data.put("speedoScale", settings.getInt("hud_speedo_scale", 100));
            data.put("uiScale", settings.getFloat("global_ui_scale", 1.0f));
        } catch (Throwable error) {
            Log.w("CefOverlayManager", "[HUD] HUD layout not read", error);
        }
        return data.toString();
    }

    // Calls the Flutter method channel by reflection; the consumer gets true only when the
    // Flutter side answers success with true.
    private void invokeHudUi(String method, Object args, Consumer<Boolean> answer) {
        try {
            if (mHudEngineField == null) {
                // Walks up the class chain for a field named flutterEngine. If none is found, the
                // field stays null and the search runs again on every call.
                for (Class<?> c = mActivity.getClass(); c != null && mHudEngineField == null; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField("flutterEngine");
                        field.setAccessible(true);
                        mHudEngineField = field;
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
            Object engine = mHudEngineField != null ? mHudEngineField.get(mActivity) : null;
            if (engine == null) {
                answer.accept(false);
                return;
            }
            // The channel is rebuilt whenever the activity holds a different engine instance, so
            // calls never go to a stale messenger.
            if (engine != mHudEngine || mHudChannel == null) {
                Object dartExecutor = engine.getClass().getMethod("getDartExecutor").invoke(engine);
                Object messenger = dartExecutor.getClass().getMethod("getBinaryMessenger").invoke(dartExecutor);
                Class<?> channelClass = Class.forName("io.flutter.plugin.common.MethodChannel");
                Class<?> messengerClass = Class.forName("io.flutter.plugin.common.BinaryMessenger");
                mHudResultClass = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
                mHudChannel = channelClass.getConstructor(messengerClass, String.class)
                        .newInstance(messenger, "style.com/game");
                mHudInvoke = channelClass.getMethod("invokeMethod", String.class, Object.class,
                        mHudResultClass);
                mHudEngine = engine;
            }
            Object result = Proxy.newProxyInstance(
                    mHudResultClass.getClassLoader(), new Class<?>[]{mHudResultClass},
                    (proxy, proxyMethod, proxyArgs) -> {
                        // Object methods such as equals, hashCode and toString go to this manager,
                        // not to the channel, so they never count as an answer from the Flutter
                        // side.
                        if (proxyMethod.getDeclaringClass() == Object.class) {
                            return proxyMethod.invoke(this, proxyArgs);
                        }
                        // Error and notImplemented both report false. So does a success whose
                        // first argument is anything but Boolean.TRUE, including null.
                        answer.accept("success".equals(proxyMethod.getName())
                                && proxyArgs != null && Boolean.TRUE.equals(proxyArgs[0]));
                        return null;
                    });
            mHudInvoke.invoke(mHudChannel, method, args, result);
        } catch (Throwable error) {
            if (!mHudCallFailLogged) {
                mHudCallFailLogged = true;
                Log.w("CefOverlayManager", "[HUD] " + method + " to the Flutter UI failed", error);
            }
            // Dropping the channel makes the next call look up the engine again and build a new
            // channel.
            mHudChannel = null;
            answer.accept(false);
        }
    }

    public static boolean isPoliceDuty() {
        return sPoliceDuty;
    }

    public static boolean isEmsDuty() {
        return sEmsDuty;
    }

    private static boolean isRadialDutySync(String json) {
        try {
            return "duty_sync".equals(new JSONObject(json).optString("t", ""));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isNotifyPageKind(String json) {
        // Cheap text check that avoids parsing payloads without a "t" key.
        if (json == null || !json.contains("\"t\"")) return false;
        try {
            String t = new JSONObject(json.trim()).optString("t", "");
            return "fish".equals(t) || "announcement".equals(t) || "app_banner".equals(t)
                    || "area_badge".equals(t) || "item".equals(t);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean flag(JSONObject o, String key) {
        // Accepts either a boolean true or the number 1.
        return o.optBoolean(key, false) || o.optInt(key, 0) == 1;
    }

    private static void trackDutyState(String json, boolean fromData) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject o = root;
            // Reads data.client_info when present and falls back to the root otherwise.
            if (fromData) {
                JSONObject data = root.optJSONObject("data");
                JSONObject info = data != null ? data.optJSONObject("client_info") : null;
                if (info != null) o = info;
            }
            // Any faction other than 1 or 2 clears both flags. Explicit policeDuty and emsDuty
            // keys below override the result.
            if (o.has("faction")) {
                int faction = o.optInt("faction", 0);
                boolean onduty = flag(o, "onduty");
                sPoliceDuty = faction == 1 && onduty;
                sEmsDuty = faction == 2 && onduty;
            }
            if (o.has("policeDuty")) sPoliceDuty = flag(o, "policeDuty");
            if (o.has("emsDuty")) sEmsDuty = flag(o, "emsDuty");
        } catch (Throwable ignored) {
        }
    }

    public static boolean sendNativeDialogResponse(int dialogId, int button, int listItem, String inputText) {
        String input = inputText != null ? inputText : "";
        byte[] payload;
        try {
            // A null input is sent as an empty byte array. UTF-8 is used only when windows-1251 is
            // not available.
            payload = input.getBytes("windows-1251");
        } catch (Throwable ignored) {
            try {
                payload = (inputText != null ? inputText : "").getBytes(StandardCharsets.UTF_8);
            } catch (UnsatisfiedLinkError e) {
                Log.w("CefOverlayManager", "[CEF] native dialog sender unavailable");
                return false;
            }
        }
        try {
            // Reports false when the native method is not linked.
            return nativeSendDialogResponse(dialogId, button, listItem, payload);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[CEF] native dialog sender unavailable");
            return false;
        }
    }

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

    /**
     * Handles "vs*" method channel calls coming from the Flutter UI. Returns true when the call
     * was answered here, false when it should be handled elsewhere.
     */
    private static boolean handleSmallScreenCall(
            CefOverlayManager mgr,
            String method,
            Object call,
            Object result
    ) throws Exception {
        // Only methods starting with "vs", plus menuState, get past this point; everything else is
        // left to other handlers.
        if (!method.startsWith("vs") && !"menuState".equals(method)) {
            return false;
        }
        // Arguments are read through the public field "arguments" on the call object. A call
        // object without that field throws to the caller.
        Object args = call.getClass().getField("arguments").get(call);
        switch (method) {
            case "vsTvPref": {
                // A non-numeric or missing value is ignored, but the call is still answered true.
                // The same holds for the other preference cases.
                Object quality = (args instanceof Map) ? ((Map<?, ?>) args).get("quality") : null;
                if (quality instanceof Number)
                    TvPlayer.setQuality(mgr == null ? null : mgr.mActivity, ((Number) quality).intValue());
                uiResult(result, true);
                return true;
            }
            case "vsSpeakerPref": {
                if (args instanceof Map) {
                    Object v = ((Map<?, ?>) args).get("volume");
                    if (v instanceof Number)
                        SpeakerAudio.setListenerVolume(mgr == null ? null : mgr.mActivity, ((Number) v).intValue());
                }
                uiResult(result, true);
                return true;
            }
            case "vsRunCommand": {
                // The command must be a String and a manager must exist; otherwise the UI gets
                // false.
                if (mgr != null && args instanceof String) {
                    mgr.dispatchRuntimeCommand((String) args);
                    uiResult(result, true);
                } else {
                    uiResult(result, false);
                }
                return true;
            }
            case "vsSelectWeapon": {
                if (args instanceof Number)
                    selectWeaponNative(Math.max(0, Math.min(46, ((Number) args).intValue())));
                uiResult(result, true);
                return true;
            }
            case "vsBridge": {
                Object bridgeResult = null;
                if (mgr != null && args instanceof Map) {
                    Map<?, ?> b = (Map<?, ?>) args;
                    Object name = b.get("method"), list = b.get("args");
                    // A missing or non-string name is passed as "", and non-list arguments as an
                    // empty list.
                    bridgeResult = mgr.callBridgeMethod(name instanceof String ? (String) name : "",
                            list instanceof List ? (List<?>) list : Collections.emptyList());
                }
                uiResult(result, bridgeResult);
                return true;
            }
            case "vsCreatorMusic":
                // Non-Map arguments are passed on as null.
                uiResult(result, CreatorMusic.call(args instanceof Map ? (Map) args : null));
                return true;
            case "vsMapEdSize": {
                if (args instanceof Map) {
                    Map<?, ?> sz = (Map<?, ?>) args;
                    Object m = sz.get("m"), w = sz.get("w"), d = sz.get("d"), h = sz.get("h");
                    if (m instanceof Number && w instanceof Number && d instanceof Number && h instanceof Number) {
                        MapEdGizmo.size(((Number) m).intValue(), ((Number) w).floatValue(),
                                ((Number) d).floatValue(), ((Number) h).floatValue());
                    }
                }
                uiResult(result, true);
                return true;
            }
            case "vsDialogAnswer": {
                if (mgr == null || !(args instanceof Map)) {
                    uiResult(result, false);
                    return true;
                }
                Map<?, ?> a = (Map<?, ?>) args;
                Object id = a.get("id"), btn = a.get("button"),
                        idx = a.get("item"), txt = a.get("input");
                if (!(id instanceof Number) || !(btn instanceof Number)) {
                    uiResult(result, false);
                    return true;
                }
                int did = ((Number) id).intValue(), dbtn = ((Number) btn).intValue();
                int dlgItem = (idx instanceof Number) ? ((Number) idx).intValue() : -1;
                String dlgTxt = (txt instanceof String) ? (String) txt : "";
                // The dialog is answered later on the main thread, while the UI gets true at once.
                // item defaults to -1 and input to "" when absent.
                mgr.mMainHandler.post(() -> mgr.answerGenericDialogFromUi(did, dbtn, dlgItem, dlgTxt));
                uiResult(result, true);
                return true;
            }
            case "vsWebStorage":
                // The answer comes later from the JavaScript callback. Without a manager or Map
                // arguments it is null at once.
                if (mgr != null && args instanceof Map) mgr.webStorage((Map<?, ?>) args, result);
                else uiResult(result, null);
                return true;
            case "menuState":
                if (args instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) args).get("vsGame"))) {
                    sFlutterGameTab = true;
                }
                // Records the game-tab flag but returns false on purpose, so another handler still
                // answers menuState; returning true here would leave that call unanswered.
                return false;
            default:
                return false;
        }
    }

    /**
     * Answers through MethodChannel.Result.success by reflection. Any reflection failure
     * propagates to the caller.
     */
    private static void uiResult(Object res, Object v) throws Exception {
        Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                .getMethod("success", Object.class).invoke(res, v);
    }

    private Object callBridgeMethod(String method, java.util.List<?> args) {
        // Only names in SMALL_SCREEN_BRIDGE may be called, and nothing is called before a bridge
        // instance is set.
        if (mBridgeInstance == null || !SMALL_SCREEN_BRIDGE.contains(method)) {
            Log.w("CefOverlayManager", "[UI] bridge method refused: " + method);
            return null;
        }
        // The first public method whose name and arity match and whose arguments all convert is
        // invoked. When a conversion fails, the next overload of the same name is tried.
        for (Method m : mBridgeInstance.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getParameterTypes().length != args.size()) continue;
            Class<?>[] pt = m.getParameterTypes();
            Object[] a = new Object[pt.length];
            boolean ok = true;
            for (int i = 0; i < pt.length && ok; i++) {
                Object v = args.get(i);
                if (pt[i] == int.class && v instanceof Number) a[i] = ((Number) v).intValue();
                else if (pt[i] == float.class && v instanceof Number) a[i] = ((Number) v).floatValue();
                else if (pt[i] == double.class && v instanceof Number) a[i] = ((Number) v).doubleValue();
                else if (pt[i] == long.class && v instanceof Number) a[i] = ((Number) v).longValue();
                else if (pt[i] == boolean.class && v instanceof Boolean) a[i] = v;
                else if (pt[i] == String.class) a[i] = v == null ? null : String.valueOf(v);
                else ok = false;
            }
            if (ok) {
                try {
                    Object r = m.invoke(mBridgeInstance, a);
                    // A Float result is widened to Double, so 1.5f goes back as 1.5, and the
                    // caller never sees a Float.
                    return (r instanceof Float) ? (Object) ((double) ((Float) r).floatValue()) : r;
                } catch (Throwable t) {
                    Log.w("CefOverlayManager", "[UI] bridge " + method + " failed", t);
                    return null;
                }
            }
        }
        Log.w("CefOverlayManager", "[UI] bridge method not found: " + method + "/" + args.size());
        return null;
    }

    private void webStorage(Map<?, ?> call, Object result) throws Exception {
        WebView w = null;
        // The first ready WebView in this priority order serves the storage call. If none is
        // ready, the caller gets null.
        for (String n : new String[]{"hud", "chat", "uikit", "textui"}) {
            WebView c = mWebViews.get(n);
            if (c != null && Boolean.TRUE.equals(mPageReady.get(n))) {
                w = c;
                break;
            }
        }
        if (w == null) {
            uiResult(result, null);
            return;
        }
        JSONObject setJs = new JSONObject();
        Object s = call.get("set");
        // Every value is stored as its string form, and a null value removes the key. For example,
        // {"a":1,"b":null} sets "a" to "1" and removes "b".
        if (s instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) s).entrySet())
                setJs.put(String.valueOf(e.getKey()),
                        e.getValue() == null ? JSONObject.NULL : String.valueOf(e.getValue()));
        JSONArray getJs = new JSONArray();
        Object g = call.get("get");
        if (g instanceof java.util.List)
            for (Object k : (java.util.List<?>) g) getJs.put(String.valueOf(k));
        // The set and get payloads are spliced in as JSON literals, so keys and values are escaped
        // by the JSON serializer rather than pasted raw. A StorageEvent is dispatched by hand
        // because a localStorage write does not fire a storage event in the page that made it.
        String js = "(function(){var s=" + setJs + ",g=" + getJs + ",o={};try{"
                + "for(var k in s){var v=s[k];if(v===null)localStorage.removeItem(k);else localStorage.setItem(k,v);"
                + "try{window.dispatchEvent(new StorageEvent('storage',{key:k,newValue:v}));}catch(e){}}"
                + "for(var i=0;i<g.length;i++)o[g[i]]=localStorage.getItem(g[i]);"
                + "}catch(e){return null;}return JSON.stringify(o);})()";
        // evaluateJavascript hands back the script's value JSON-encoded, so the JSON.stringify
        // output arrives as a quoted string and nextValue yields a String. A script that returned
        // null, or a null callback value, parses to JSONObject.NULL, and the answer becomes null.
        w.evaluateJavascript(js, v -> {
            try {
                String out = null;
                try {
                    Object p = new JSONTokener(v == null ? "null" : v).nextValue();
                    if (p instanceof String) out = (String) p;
                } catch (Throwable ignored) {
                }
                uiResult(result, out);
            } catch (Throwable t) {
                // A failure to deliver the answer is only logged, because this runs in the
                // JavaScript callback after the method call has returned.
                Log.w("CefOverlayManager", "[UI] web storage answer failed", t);
            }
        });
    }

    private static String ownedWeaponsJson() {
        StringBuilder sb = new StringBuilder("[");
        try {
            int[] cur = nativeOwnedWeapons();
            if (cur != null) {
                // The native array is read as triples of id, ammo and a current flag; a trailing
                // partial triple is ignored. For example, [22,50,1,24,7,0] gives
                // [{"id":22,"ammo":50,"current":true},{"id":24,"ammo":7,"current":false}].
                for (int k = 0; k + 2 < cur.length; k += 3) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":").append(cur[k])
                            .append(",\"ammo\":").append(cur[k + 1])
                            .append(",\"current\":").append(cur[k + 2] != 0)
                            .append('}');
                }
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[WEAPON] native weapon list unavailable");
        }
        sb.append(']');
        return sb.toString();
    }

    public static void selectWeaponNative(int weaponIndex) {
        try {
            nativeSelectWeapon(weaponIndex);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[WEAPON] native weapon select unavailable");
        }
    }

    public static void phoneCameraLens(int lens) {
        // Only lenses 1 and 2 are valid; anything else turns the phone camera off.
        if (lens != 1 && lens != 2) {
            lens = 0;
        }
        // Turning the camera off when it is already off skips the native call. A repeated lens 1
        // or 2 still reaches native.
        if (lens == 0 && sPhoneCameraLens == 0) {
            return;
        }
        // The lens is stored before the native call, so it is recorded even when the native
        // library is unavailable.
        sPhoneCameraLens = lens;
        try {
            nativePhoneCamera(lens);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[CAMERA] native phone lens unavailable");
        }
    }

    public void showRadioOverlay() {
        showOverlay("radio", true);
        dispatchRuntimeCommand("/r");
    }

    public void bindNativeUiControls() {
        if (mActivity == null) return;
        // Runs on the main thread. Any failure in the outer block logs and skips the remaining
        // bindings. The inner try blocks keep an optional long-press binding from aborting the
        // rest.
        mMainHandler.post(() -> {
            try {

                int btnShortcutsMainId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                if (btnShortcutsMainId != 0) {
                    View btn = mActivity.findViewById(btnShortcutsMainId);
                    if (btn != null) {
                        btn.setOnClickListener(v -> {
                            Log.i("CefOverlayManager", "[CONTROLS] btn_shortcuts_main clicked -> opening radial");
                            collapseHudShortcutMenu();
                            showRadialOverlay();
                        });
                        btn.setOnLongClickListener(v -> {
                            showActionButtonSettingsDialog();
                            return true;
                        });
                    }
                }

                int shortMenuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());

                int btn0Id = mActivity.getResources().getIdentifier("btn_0", "id", mActivity.getPackageName());
                int btn1Id = mActivity.getResources().getIdentifier("btn_1", "id", mActivity.getPackageName());
                int btn2Id = mActivity.getResources().getIdentifier("btn_2", "id", mActivity.getPackageName());
                int weaponWheelId = mActivity.getResources().getIdentifier("btn_weapon_wheel", "id", mActivity.getPackageName());
                int radioId = mActivity.getResources().getIdentifier("btn_radio", "id", mActivity.getPackageName());

                if (btn0Id != 0) {
                    View b0 = mActivity.findViewById(btn0Id);
                    if (b0 != null) b0.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        openPauseMenu();
                    });
                }
                if (btn1Id != 0) {
                    View b1 = mActivity.findViewById(btn1Id);
                    if (b1 != null) b1.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        showRadialOverlay();
                    });
                }
                if (btn2Id != 0) {
                    View b2 = mActivity.findViewById(btn2Id);
                    if (b2 != null) b2.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        showRadialMenu("vehicle");
                    });
                }
                if (weaponWheelId != 0) {
                    View w = mActivity.findViewById(weaponWheelId);
                    if (w != null) w.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        toggleWeaponWheelOverlay();
                    });
                }
                if (radioId != 0) {
                    View r = mActivity.findViewById(radioId);
                    if (r != null) r.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        dispatchRuntimeCommand("/r");
                    });
                }

                int handBtnId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
                int badgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());
                if (handBtnId != 0) {
                    View hand = mActivity.findViewById(handBtnId);
                    if (hand != null) hand.setOnClickListener(v -> triggerActionHandTouch());
                }
                if (badgeId != 0) {
                    View badge = mActivity.findViewById(badgeId);
                    if (badge != null) badge.setOnClickListener(v -> triggerActionHandTouch());
                }

                bindActionClick("open_chat_button", v -> openChatInputFromButton());
                try {
                    int oc = mActivity.getResources().getIdentifier("open_chat_button", "id", mActivity.getPackageName());
                    if (oc != 0) {
                        View chatBtn = mActivity.findViewById(oc);
                        if (chatBtn != null) {
                            chatBtn.setOnLongClickListener(v -> {
                                openChatSettingsOverlay();
                                return true;
                            });
                        }
                    }
                } catch (Throwable ignored) {
                }

                bindActionClick("hud_y", v -> sendActionButtonSafely(1));
                bindActionClick("hud_f", v -> sendActionButtonSafely(2));
                bindActionClick("enter_passenger", v -> sendActionButtonSafely(15));
                bindActionClick("vehicle_lock_butt", v -> dispatchVehicleLockButton());

                bindActionClick("hud_radio_mic", v -> {
                    long now = System.currentTimeMillis();
                    // Taps within 400 ms of the last accepted one are dropped. A second tap 200 ms
                    // after the first does nothing.
                    if (now - mLastMicClickTime < 400) return;
                    mLastMicClickTime = now;
                    dispatchRuntimeCommand("/radiomic");
                });

                bindActionClick("hud_handsup", v -> {
                    long now = System.currentTimeMillis();
                    // Taps within 350 ms of the last accepted one are dropped.
                    if (now - mLastHandsupClickTime < 350) return;
                    mLastHandsupClickTime = now;
                    dispatchRuntimeCommand("/angkattangan");
                });

                bindActionClick("hud_point", v -> {
                    long now = System.currentTimeMillis();
                    if (now - mLastPointClickTime < 350) return;
                    mLastPointClickTime = now;
                    dispatchRuntimeCommand("/tunjuk");
                });

                // Must stay after the bindings above: it clears the listeners just set on hud_f,
                // hud_handsup and hud_point. setOnClickListener makes a view clickable again, so
                // retiring first would let a later binding revive them.
                retireHudActionButtons();

                bindActionClick("hud_weapon_switch", v -> {
                    // Uses uptime rather than wall-clock time, and taps within 300 ms are dropped.
                    long nowMs = SystemClock.uptimeMillis();
                    if (nowMs - mLastWeaponSwitchMs < 300) return;
                    mLastWeaponSwitchMs = nowMs;
                    toggleWeaponWheelOverlay();
                });
                try {
                    int wsId = mActivity.getResources().getIdentifier("hud_weapon_switch", "id", mActivity.getPackageName());
                    View wsBtn = (wsId != 0) ? mActivity.findViewById(wsId) : null;
                    if (wsBtn != null) {
                        // Long press cycles the weapon natively. Returning true consumes the
                        // press, so the click handler does not also open the wheel.
                        wsBtn.setOnLongClickListener(v -> {
                            try {
                                nativeCycleWeapon();
                            } catch (UnsatisfiedLinkError ignored) {
                            }
                            return true;
                        });
                    }
                } catch (Throwable ignored) {
                }

            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CEF] Error binding native UI controls", t);
            }
        });
    }

    private void bindActionClick(String resName, View.OnClickListener listener) {
        int id = mActivity.getResources().getIdentifier(resName, "id", mActivity.getPackageName());
        if (id != 0) {
            View v = mActivity.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    private void retireHudActionButtons() {
        for (String name : RETIRED_HUD_BUTTONS) {
            View v = namedView(name);
            if (v == null) continue;
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setClickable(false);
            v.setLongClickable(false);
            v.setFocusable(false);
            v.setVisibility(View.GONE);
            mGatedViews.remove(v);
        }
    }

    public void collapseHudShortcutMenu() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            int shortMenuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
            if (shortMenuId != 0) {
                View shortView = mActivity.findViewById(shortMenuId);
                if (shortView != null) {
                    // Fades out over 150 ms, then hides. Alpha stays 0 afterwards, so whatever
                    // shows the menu again must restore it.
                    shortView.animate().alpha(0).setDuration(150).withEndAction(() -> shortView.setVisibility(View.GONE)).start();
                }
            }
        });
    }

    public void showActionButtonSettingsDialog() {
        Log.i("CefOverlayManager", "[CONTROLS] showActionButtonSettingsDialog invoked");
        showOverlay("toggle", true);
    }

    public void triggerActionHandTouch() {
        if (mActivity == null) return;
        try {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // VibrationEffect exists from API 26; older devices use the plain 35 ms
                    // vibrate.
                    vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(35);
                }
            }
        } catch (Throwable ignored) {
        }
        int handId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
        if (handId != 0) {
            View handView = mActivity.findViewById(handId);
            if (handView != null) {
                // Press feedback: shrinks to 82% over 70 ms, then returns to full size over 120
                // ms.
                handView.animate().scaleX(0.82f).scaleY(0.82f).setDuration(70).withEndAction(() -> handView.animate().scaleX(1f).scaleY(1f).setDuration(120).start()).start();
            }
        }
        // The action key is trimmed and upper-cased, so " f " maps to 2. A null or unknown key
        // falls back to 1.
        int keyCode = 1;
        if (mCurrentActionKey != null) {
            String action = mCurrentActionKey.trim().toUpperCase(Locale.US);
            switch (action) {
                case "Y":
                case "YES":
                    keyCode = 1;
                    break;
                case "F":
                case "ENTER":
                case "SECONDARY":
                    keyCode = 2;
                    break;
                case "H":
                    keyCode = 13;
                    break;
                case "N":
                    keyCode = 14;
                    break;
                case "G":
                    keyCode = 15;
                    break;
                default:
                    keyCode = 1;
                    break;
            }
        }
        sendActionButtonSafely(keyCode);
    }

    public void openChatInputFromButton() {
        // The Flutter chat is used when it is drawn; otherwise the WebView chat is opened.
        FlutterUiPort flutter = FlutterUiPort.get(this, mActivity);
        if (flutter != null && flutter.chatDrawn()) {
            mMainHandler.post(flutter::openChatInput);
            return;
        }
        mMainHandler.post(() -> {
            try {
                SlotConfig slot = mSlotConfigs.get("chat");
                if (slot != null && slot.containerId != 0) {
                    View container = mActivity.findViewById(slot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        container.bringToFront();
                        // The container and the WebView are both raised, so the chat draws above
                        // its siblings.
                        container.setElevation(110f);
                    }
                }
                WebView chatWeb = ensureOverlayConfigured("chat");
                if (chatWeb != null) {
                    chatWeb.setVisibility(View.VISIBLE);
                    chatWeb.bringToFront();
                    chatWeb.setElevation(110f);
                    chatWeb.setFocusable(true);
                    chatWeb.setFocusableInTouchMode(true);
                    chatWeb.requestFocus();
                    // Modal and non-pass-through, so touches go to the chat while typing.
                    if (chatWeb instanceof TouchThroughWebView) {
                        ((TouchThroughWebView) chatWeb).setModalMode(true);
                        ((TouchThroughWebView) chatWeb).setInteractive(true);
                        ((TouchThroughWebView) chatWeb).setTouchPassThrough(false);
                    }
                    // The && guard keeps a page without ViceSideChatSync from throwing.
                    chatWeb.evaluateJavascript("window.ViceSideChatSync&&window.ViceSideChatSync({\"type\":\"ON_OPEN\"});", null);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(chatWeb, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error opening chat from button", t);
            }
        });
    }

    /**
     * Returns the chat overlay to pass-through at elevation 0, unless the chat settings panel is
     * still open.
     */
    public void onChatInputClosed() {
        mMainHandler.post(() -> {
            try {
                if (mChatSettingsOpen) {
                    Log.i("CefOverlayManager", "[CHAT] onChatInputClosed: chat settings panel is open, keeping touch interactive");
                    return;
                }

                WebView chat = getWebView("chat");
                if (chat != null) {
                    chat.clearFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    chat.setElevation(0f);
                }

                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error closing chat input", t);
            }
        });
    }

    public void showNativeActionTouchUi(String actionKey, String actionLabel) {
        mMainHandler.post(() -> {
            // Set before the try block, so the request is recorded even when the activity or views
            // are missing and the method returns early.
            mActionPromptRequested = true;
            try {
                if (mActivity == null) {
                    return;
                }

                int containerId = mActivity.getResources().getIdentifier(
                        "hud_action_touch_container", "id", mActivity.getPackageName());
                int keyId = mActivity.getResources().getIdentifier(
                        "hud_action_key", "id", mActivity.getPackageName());
                int labelId = mActivity.getResources().getIdentifier(
                        "hud_action_label", "id", mActivity.getPackageName());
                int badgeId = mActivity.getResources().getIdentifier(
                        "hud_action_badge", "id", mActivity.getPackageName());

                if (containerId == 0) {
                    return;
                }

                View container = mActivity.findViewById(containerId);
                if (container == null) {
                    return;
                }

                // Normalises the key. For example " e " becomes "E", and null or blank becomes
                // "Y".
                mCurrentActionKey = (actionKey != null && !actionKey.trim().isEmpty()) ?
                        actionKey.trim().toUpperCase(java.util.Locale.US) : "Y";

                if (keyId != 0) {
                    TextView keyView = mActivity.findViewById(keyId);
                    if (keyView != null) {
                        keyView.setText(mCurrentActionKey);
                    }
                }

                if (labelId != 0) {
                    TextView labelView = mActivity.findViewById(labelId);
                    if (labelView != null) {
                        // Strip colour codes like ~r~ and a leading "[KEY]" prefix from the label
                        String txt = actionLabel != null ? actionLabel.replaceAll("~[a-zA-Z]~", "").trim() : "";

                        // Only a whole-label match on "[alnum]" is stripped. For example "~g~[E]
                        // Buy" becomes "[E] Buy" after the colour strip, then "Buy". A bare "[E]"
                        // leaves an empty label, which hides the badge and keeps the previous
                        // label text.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[([A-Za-z0-9]+)\\]\\s*(.*)").matcher(txt);
                        if (m.matches()) {
                            txt = m.group(2).trim();
                        }

                        // An empty label does not clear labelView, so the last text stays behind
                        // the hidden badge.
                        if (!txt.isEmpty()) {
                            labelView.setText(txt);
                            if (badgeId != 0) {
                                View b = mActivity.findViewById(badgeId);
                                if (b != null) b.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (badgeId != 0) {
                                View b = mActivity.findViewById(badgeId);
                                if (b != null) b.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The key and label are already updated at this point but the container is not
                // shown. mActionPromptRequested stays true while media is visible.
                if (mExternalMediaVisible) {
                    suppressActionPromptForMedia();
                    return;
                }

                container.setVisibility(View.VISIBLE);
                // Hand scale is clamped to 50..200 percent. For example a stored 150 gives a 1.5f
                // animation scale, and a stored 300 gives 2.0f.
                int scalePct = clampInt(mActivity.getSharedPreferences("hud_render_settings", 0).getInt("hand_scale", 100), 50, 200);
                float scale = scalePct / 100.0f;
                container.setVisibility(View.VISIBLE);
                applyHandButtonSettings();
                container.animate()
                        .alpha(1.0f)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[TEXTUI] Error showing native action touch UI", t);
            }
        });
    }

    public void hideNativeActionTouchUi() {
        mMainHandler.post(() -> {
            // Cleared before any view checks, for the same reason as in showNativeActionTouchUi.
            mActionPromptRequested = false;
            try {
                if (mActivity == null) {
                    return;
                }

                int containerId = mActivity.getResources().getIdentifier(
                        "hud_action_touch_container", "id", mActivity.getPackageName());
                if (containerId != 0) {
                    View container = mActivity.findViewById(containerId);
                    // Only a visible container is animated. The 150 ms end action sets it to GONE,
                    // so a show posted during that window can be overridden when the animation
                    // ends.
                    if (container != null && container.getVisibility() == View.VISIBLE) {
                        container.animate()
                                .alpha(0.0f)
                                .scaleX(0.7f)
                                .scaleY(0.7f)
                                .setDuration(150)
                                .withEndAction(() -> container.setVisibility(View.GONE))
                                .start();
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[TEXTUI] Error hiding native action touch UI", t);
            }
        });
    }

    public void sendActionButtonSafely(int keyCode) {
        // Presses are dropped while external media is showing.
        if (mExternalMediaVisible) {
            return;
        }
        mActionInput.press(keyCode);
    }

    /**
     * Stores the key exactly as given: no trim, no upper-casing, and no "Y" fallback, unlike
     * showNativeActionTouchUi.
     */
    public void setCurrentActionKey(String key) {
        mCurrentActionKey = key;
    }

    public String getCurrentActionKey() {
        return mCurrentActionKey;
    }

    public void openChatSettingsOverlay() {
        // Set before posting anything, so an onChatInputClosed posted after this call sees the
        // panel as open and leaves chat touch interactive. This holds whether or not the Flutter
        // path takes over.
        mChatSettingsOpen = true;
        FlutterUiPort ui = FlutterUiPort.get(this, mActivity);
        if (ui != null && ui.chatDrawn()) {
            mMainHandler.post(() -> ui.chatSettings(true));
            return;
        }
        mMainHandler.post(() -> {
            try {
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        // Elevation 150 places chat settings above the HUD settings overlay, which
                        // uses 110.
                        container.bringToFront();
                        container.setElevation(150f);
                    }
                }

                WebView chat = ensureOverlayConfigured("chat");
                if (chat != null) {
                    chat.setVisibility(View.VISIBLE);
                    chat.bringToFront();
                    chat.setElevation(150f);
                    chat.setFocusable(true);
                    chat.setFocusableInTouchMode(true);
                    chat.requestFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.clearInteractiveBounds();
                        ttWv.setModalMode(true);
                        ttWv.setInteractive(true);
                        ttWv.setTouchPassThrough(false);
                    }

                    // Sent only after the WebView is focused and interactive, so the panel can
                    // take touches as soon as it opens.
                    evaluateSafeJs("chat", CHAT_BRIDGE, null,
                        "{\"type\":\"openSettingsPanel\"}");
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error opening chat settings", t);
            }
        });
    }

    public void closeChatSettingsOverlay() {
        mChatSettingsOpen = false;
        FlutterUiPort ui = FlutterUiPort.get(this, mActivity);
        if (ui != null && ui.chatDrawn()) {
            mMainHandler.post(() -> ui.chatSettings(false));
            return;
        }
        mMainHandler.post(() -> {
            try {
                WebView chat = getWebView("chat");
                if (chat != null) {
                    // The close message goes out before focus and touch are released.
                    evaluateSafeJs("chat", CHAT_BRIDGE, null,
                        "{\"type\":\"closeSettingsPanel\"}");

                    chat.clearFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    chat.setElevation(0f);
                }

                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error closing chat settings", t);
            }
        });
    }

    public void openCefHudSettings() {
        mMainHandler.post(() -> {
            try {
                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View container = mActivity.findViewById(hudSlot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        container.bringToFront();
                        container.setElevation(110f);
                    }
                }

                WebView hud = ensureOverlayConfigured("hud");
                if (hud != null) {
                    hud.setVisibility(View.VISIBLE);
                    hud.bringToFront();
                    hud.setElevation(110f);
                    hud.setFocusable(true);
                    hud.setFocusableInTouchMode(true);
                    hud.requestFocus();

                    if (hud instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) hud;
                        ttWv.setModalMode(true);
                        ttWv.setInteractive(true);
                        ttWv.setTouchPassThrough(false);
                    }

                    // Runs before the JS message, so native editor state is set before the page
                    // opens its panel.
                    onHudEditor(true);
                    evaluateSafeJs("hud", HUD_BRIDGE, null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":true,\"open\":true}");
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[HUD] Error opening CEF hud settings", t);
            }
        });
    }

    public void closeCefHudSettings() {
        mMainHandler.post(() -> {
            try {
                WebView hud = getWebView("hud");
                if (hud != null) {
                    evaluateSafeJs("hud", HUD_BRIDGE, null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":false,\"open\":false}");

                    hud.clearFocus();

                    if (hud instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) hud;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    hud.setElevation(0f);
                }

                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View container = mActivity.findViewById(hudSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }

                // Runs last, after touch is released and elevation is reset.
                onHudEditor(false);
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[HUD] Error closing CEF hud settings", t);
            }
        });
    }

    public void showUiKitProgress(String title, int durationMs) {
        mMainHandler.post(() -> {
            try {
                showOverlay("uikit", false);
                JSONObject cmd = new JSONObject();
                cmd.put("action", "showProgress");
                cmd.put("title", title != null ? title : "Memproses...");
                // A non-positive duration falls back to 3000 ms, and a null title falls back to
                // the default text.
                cmd.put("durationMs", durationMs > 0 ? durationMs : 3000);
                // Single quotes in the JSON are escaped so the payload fits inside the
                // single-quoted JS string argument.
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error showing progress", t);
            }
        });
    }

    public void hideUiKitProgress() {
        mMainHandler.post(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("action", "hideProgress");
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error hiding progress", t);
            }
        });
    }

    public void updateUiKitProgress(double percent) {
        mMainHandler.post(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("action", "updateProgress");
                // percent is taken as a fraction and truncated. For example 0.42 sends 42 and
                // 0.999 sends 99. The value is not clamped.
                cmd.put("pct", (int)(percent * 100));
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error updating progress", t);
            }
        });
    }

    public void openHudActionEditor() {
        if (mActivity == null) return;
        // The null check runs on the caller's thread, before posting.
        mMainHandler.post(() -> {
            // Retry once the client menu has had time to close
            if (closeClientMenuForScreen()) {
                // Re-enters the whole method after 300 ms, so the menu check runs again on each
                // attempt.
                mMainHandler.postDelayed(() -> openHudActionEditor(), 300);
                return;
            }

            try {
                // A non-null overlay means an editor is already open. This is the only guard
                // against opening a second one.
                if (mHudActionEditorOverlay != null) {
                    return;
                }

                collapseHudShortcutMenu();
                hideOverlay("toggle");

                android.content.SharedPreferences prefs = mActivity.getSharedPreferences("action_button_layout", 0);
                android.content.SharedPreferences hudPrefs = mActivity.getSharedPreferences("hud_render_settings", 0);

                // The button size range is 50..150, narrower than the 50..200 range used for the
                // hand scale.
                mEditorButtonScale = clampInt(prefs.getInt("size_percent", 100), 50, 150);
                // The Original* fields keep the values read when the editor opened. The Editor*
                // fields are the working copies that the editor changes.
                mOriginalButtonScale = mEditorButtonScale;
                mEditorHandScale = clampInt(hudPrefs.getInt("hand_scale", 100), 50, 200);
                mOriginalHandScale = mEditorHandScale;
                // A null or blank stored colour falls back to white.
                mEditorHandColor = hudPrefs.getString("hand_color", HUD_HAND_COLOR);
                if (mEditorHandColor == null || mEditorHandColor.trim().isEmpty()) {
                    mEditorHandColor = HUD_HAND_COLOR;
                }
                mOriginalHandColor = mEditorHandColor;
                mEditorPositions.clear();
                mOriginalPositions.clear();

                // Positions are loaded for all ten keys, but populateHudActionEditorOverlay adds
                // drag handles for only seven of them. -1 marks a position that was never saved.
                String[] keys = {"chat", "radial", "y", "h", "handsup", "veh_lock", "hand_touch", "weapon_switch", "radio_mic", "point"};
                for (String key : keys) {
                    int x = prefs.getInt(key + "_x", -1);
                    int y = prefs.getInt(key + "_y", -1);
                    // The hand position lives in hud_render_settings. The action_button_layout
                    // value is only the fallback.
                    if ("hand_touch".equals(key)) {
                        x = hudPrefs.getInt("hand_position_x", x);
                        y = hudPrefs.getInt("hand_position_y", y);
                    }
                    mOriginalPositions.put(key, new int[]{x, y});
                    mEditorPositions.put(key, new int[]{x, y});
                }

                int nativeContainerId = mActivity.getResources().getIdentifier(
                        "hud_native_controls_container", "id", mActivity.getPackageName());
                // If the native controls container id is missing, the editor attaches to the
                // window decor view instead.
                ViewGroup nativeContainer = nativeContainerId != 0 ? (ViewGroup) mActivity.findViewById(nativeContainerId) : null;
                if (nativeContainer == null) {
                    nativeContainer = (ViewGroup) mActivity.getWindow().getDecorView();
                }

                FrameLayout editor = new FrameLayout(mActivity);
                // Stored before addView so that a retried openHudActionEditor, or the delayed
                // populate step, can tell this editor is the current one.
                mHudActionEditorOverlay = editor;
                // Clickable and focusable, so touches on the dimmed area do not reach the HUD
                // views underneath.
                editor.setClickable(true);
                editor.setFocusable(true);
                editor.setBackgroundColor(Color.argb(125, 4, 3, 10));
                editor.setElevation(dpToPx(160));

                nativeContainer.addView(editor, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                editor.bringToFront();

                int handTouchId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                if (handTouchId != 0) {
                    View handTouch = mActivity.findViewById(handTouchId);
                    if (handTouch != null) {
                        // Remembers whether the hand button was visible before the editor forces
                        // it visible for preview.
                        mWasHandTouchVisibleBeforeEditor = handTouch.getVisibility() == View.VISIBLE;
                        handTouch.setVisibility(View.VISIBLE);
                        handTouch.setAlpha(1.0f);
                        
                        int badgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());
                        if (badgeId != 0) {
                            View b = mActivity.findViewById(badgeId);
                            if (b != null) b.setVisibility(View.VISIBLE);
                        }
                        int labelId = mActivity.getResources().getIdentifier("hud_action_label", "id", mActivity.getPackageName());
                        if (labelId != 0) {
                            TextView labelView = mActivity.findViewById(labelId);
                            // Fixed preview text and key, so the button has a realistic size while
                            // it is dragged.
                            if (labelView != null) labelView.setText("Interaksi");
                        }
                        int keyId = mActivity.getResources().getIdentifier("hud_action_key", "id", mActivity.getPackageName());
                        if (keyId != 0) {
                            TextView k = mActivity.findViewById(keyId);
                            if (k != null) k.setText("Y");
                        }
                        
                        applyHandButtonSettings();
                    }
                }

                // Handles need the overlay's measured size, so add them after layout
                editor.post(() -> populateHudActionEditorOverlay(editor));
                Toast.makeText(mActivity, "Geser kotak tombol, lalu tekan Simpan.", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                Log.e("CefOverlayManager", "[EDITOR] Error opening HUD action editor", t);
            }
        });
    }

    private void populateHudActionEditorOverlay(FrameLayout editor) {
        // Stops if the editor was closed or replaced before this post ran, or has not been laid
        // out yet. This method does not reschedule itself, so in those cases no handles are added.
        if (mHudActionEditorOverlay != editor || editor.getWidth() <= 0 || editor.getHeight() <= 0) {
            return;
        }

        addHudEditorDragHandle(editor, "CHAT", "chat", "open_chat_button");
        addHudEditorDragHandle(editor, "RADIAL", "radial", "btn_shortcuts_main");
        addHudEditorDragHandle(editor, "Y", "y", "hud_y");
        addHudEditorDragHandle(editor, "KUNCI", "veh_lock", "vehicle_lock_butt");
        // The hand handle moves the whole touch container, not only its key view.
        addHudEditorDragHandle(editor, "TANGAN\n(HAND)", "hand_touch", "hud_action_touch_container");
        addHudEditorDragHandle(editor, "WEAPON", "weapon_switch", "hud_weapon_switch");
        addHudEditorDragHandle(editor, "RADIO", "radio_mic", "hud_radio_mic");

        addHudEditorToolbar(editor);
    }

        private void addHudEditorDragHandle(FrameLayout root, String label, String key, String viewIdName) {
            int id = mActivity.getResources().getIdentifier(viewIdName, "id", mActivity.getPackageName());
            if (id == 0) return;

            View target = mActivity.findViewById(id);
            if (target == null) return;

            // The "hand_touch" key selects the hand scale, the larger handle and the hand styling.
            boolean hand = "hand_touch".equals(key);
            float scale = (hand ? mEditorHandScale : mEditorButtonScale) / 100f;

            int[] saved = mEditorPositions.get(key);
            // A missing entry or a negative value means no position has been chosen yet.
            int percentX = saved != null && saved[0] >= 0 ? saved[0] : -1;
            int percentY = saved != null && saved[1] >= 0 ? saved[1] : -1;

            if (percentX < 0 || percentY < 0) {
                int[] initialPosition = new int[2];
                float maxX = Math.max(1f, root.getWidth() - Math.max(1, target.getWidth()));
                float maxY = Math.max(1f, root.getHeight() - Math.max(1, target.getHeight()));
                // Derives the starting percent from where the view sits now. maxX is at least 1,
                // so a target as wide as the root cannot divide by zero. For example, root 1000,
                // target 200 and x 400 give 400 * 100 / 800 = 50%.
                percentX = initialPosition[0] = clampInt(Math.round((target.getX() * 100f) / maxX), 0, 100);
                percentY = initialPosition[1] = clampInt(Math.round((target.getY() * 100f) / maxY), 0, 100);
                mEditorPositions.put(key, initialPosition);
            }

            // The drag handle lives in the editor overlay and is sized after the scaled target.
            int handleW = Math.max(dpToPx(48), Math.round(Math.max(dpToPx(38), target.getWidth()) * scale));
            int handleH = Math.max(dpToPx(44), Math.round(Math.max(dpToPx(38), target.getHeight()) * scale));
            // Hand gets a larger handle than the action buttons.
            if (hand) {
                handleW = Math.max(dpToPx(62), Math.round(Math.max(dpToPx(56), target.getWidth()) * scale));
                handleH = Math.max(dpToPx(56), Math.round(Math.max(dpToPx(56), target.getHeight()) * scale));
            }

            TextView bubble = new TextView(mActivity);
            bubble.setText(label);
            bubble.setTextColor(Color.WHITE);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label follows the system font scale.
            bubble.setTextSize(2, hand ? 10f : 11f);
            bubble.setGravity(Gravity.CENTER);
            bubble.setTypeface(Typeface.DEFAULT_BOLD);

            GradientDrawable bg = new GradientDrawable();
            if (hand) {
                // Dark fill with the current hand color as outline.
                bg.setColor(Color.argb(195, 24, 28, 44));
                int tint;
                // An unparsable colour string falls back to white instead of aborting the handle.
                try { tint = Color.parseColor(mEditorHandColor); } catch (Throwable t) { tint = Color.WHITE; }
                bg.setStroke(dpToPx(2.5f), tint);
                bg.setCornerRadius(dpToPx(12));
            } else {
                bg.setColor(Color.argb(175, 87, 35, 138));
                bg.setStroke(dpToPx(2), Color.parseColor("#C084FC"));
                bg.setCornerRadius(dpToPx(10));
            }
            bubble.setBackground(bg);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(handleW, handleH);
            // Inverse of the percent mapping, but measured against the handle size, not the target
            // size. For example, 50% in a 1000 px root with a 200 px handle gives a leftMargin of
            // 400.
            lp.leftMargin = Math.round(Math.max(0, root.getWidth() - handleW) * percentX / 100f);
            lp.topMargin  = Math.round(Math.max(0, root.getHeight() - handleH) * percentY / 100f);
            root.addView(bubble, lp);

            bubble.setOnTouchListener(new View.OnTouchListener() {
                float dx, dy;
                @Override
                public boolean onTouch(View v, android.view.MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                            // Keeps the offset between the finger and the handle corner, so the
                            // handle does not jump under the finger on the first move.
                            dx = e.getRawX() - v.getX();
                            dy = e.getRawY() - v.getY();
                            v.bringToFront();
                            return true;
                        case android.view.MotionEvent.ACTION_MOVE:
                            // Drag the handle within the overlay; the target follows.
                            float nx = e.getRawX() - dx;
                            float ny = e.getRawY() - dy;
                            // Keeps the whole handle inside the overlay. If the handle is wider
                            // than the root, min gives a negative bound and max turns it into 0.
                            nx = Math.max(0, Math.min(root.getWidth() - v.getWidth(), nx));
                            ny = Math.max(0, Math.min(root.getHeight() - v.getHeight(), ny));
                            v.setX(nx);
                            v.setY(ny);

                            float maxPx = Math.max(1f, root.getWidth() - v.getWidth());
                            float maxPy = Math.max(1f, root.getHeight() - v.getHeight());
                            // A fresh array is stored on every move, so an array shared with
                            // mOriginalPositions is never written into.
                            int[] position = new int[2];
                            int px = position[0] = clampInt(Math.round((nx * 100f) / maxPx), 0, 100);
                            int py = position[1] = clampInt(Math.round((ny * 100f) / maxPy), 0, 100);
                            mEditorPositions.put(key, position);

                            // Live-move the matching action button to the same relative point.
                            float liveScale = (hand ? mEditorHandScale : mEditorButtonScale) / 100f;
                            setActionViewPosition(target, px, py, liveScale);
                            // Radial wedges live in hud_shortcut_menu, not next to the main
                            // button. Keep them moving with btn_shortcuts_main during drag.
                            if ("radial".equals(key)) {
                                int menuId = mActivity.getResources().getIdentifier(
                                        "hud_shortcut_menu", "id", mActivity.getPackageName());
                                if (menuId != 0) {
                                    View menu = mActivity.findViewById(menuId);
                                    if (menu != null) {
                                        menu.setTranslationX(target.getTranslationX());
                                        menu.setTranslationY(target.getTranslationY());
                                    }
                                }
                            }
                            return true;
                        // Up and cancel are consumed so they do not reach the overlay below. The
                        // position was already stored during the moves.
                        case android.view.MotionEvent.ACTION_UP:
                        case android.view.MotionEvent.ACTION_CANCEL:
                            return true;
                    }
                    // Other actions, such as additional pointers, are not consumed.
                    return false;
                }
            });
        }

        private void addHudEditorToolbar(FrameLayout root) {
            LinearLayout toolbar = new LinearLayout(mActivity);
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            toolbar.setGravity(Gravity.CENTER);
            toolbar.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));

            GradientDrawable toolbarBg = new GradientDrawable();
            toolbarBg.setColor(Color.argb(235, 18, 10, 26));
            toolbarBg.setCornerRadius(dpToPx(14));
            toolbar.setBackground(toolbarBg);

            TextView handBtn = createHudEditorButton("Tangan: " + mEditorHandScale + "%");
            TextView handColorBtn = createHudEditorButton("Warna Tangan");
            TextView actionBtn = createHudEditorButton("Tombol: " + mEditorButtonScale + "%");
            TextView cancelBtn = createHudEditorButton("Batal");
            TextView resetBtn = createHudEditorButton("Reset");
            TextView saveBtn = createHudEditorButton("Simpan");
            TextView positionBtn = createHudEditorButton(sHudEditorBarTop ? "⇩ Bar ke bawah" : "⇧ Bar ke atas");

            toolbar.addView(handBtn);
            toolbar.addView(handColorBtn);
            toolbar.addView(actionBtn);
            toolbar.addView(positionBtn);
            toolbar.addView(cancelBtn);
            toolbar.addView(resetBtn);
            toolbar.addView(saveBtn);

            // Hand size cycle through fixed percent stops; an unknown value continues after 100.
            final int[] handStops = {70, 85, 100, 115, 130, 150};
            handBtn.setOnClickListener(v -> {
                // When the scale is not one of the stops, the search starts from index 2 (100).
                int idx = 2;
                for (int q = 0; q < handStops.length; q++) if (handStops[q] == mEditorHandScale) { idx = q; break; }
                // Wraps at the end. For example, 150 is index 5, (5 + 1) % 6 = 0, which gives 70.
                idx = (idx + 1) % handStops.length;
                mEditorHandScale = handStops[idx];
                applyEditorHandPreview();
                Toast.makeText(mActivity, "Ukuran tangan: " + mEditorHandScale + "%", Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            // Hand color cycle (presets).
            final String[] handColors = {"#FFFFFF", "#00E5FF", "#22C55E", "#F59E0B", "#EF4444", "#A855F7", "#F97316"};
            final String[] handColorNames = {"Putih", "Cyan", "Hijau", "Emas", "Merah", "Ungu", "Oranye"};
            handColorBtn.setOnClickListener(v -> {
                int qi = 0;
                // The case-insensitive match also finds a saved lower-case hex string. An unknown
                // colour counts as index 0, so the next press picks the second preset.
                for (int q = 0; q < handColors.length; q++) if (handColors[q].equalsIgnoreCase(mEditorHandColor)) { qi = q; break; }
                qi = (qi + 1) % handColors.length;
                mEditorHandColor = handColors[qi];
                applyEditorHandPreview();
                Toast.makeText(mActivity, "Warna tangan: " + handColorNames[qi], Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            final int[] actionStops = {70, 85, 100, 115, 130};
            actionBtn.setOnClickListener(v -> {
                int idx = 2;
                for (int q = 0; q < actionStops.length; q++) if (actionStops[q] == mEditorButtonScale) { idx = q; break; }
                idx = (idx + 1) % actionStops.length;
                mEditorButtonScale = actionStops[idx];
                applyEditorButtonPositions();
                Toast.makeText(mActivity, "Ukuran tombol: " + mEditorButtonScale + "%", Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            cancelBtn.setOnClickListener(v -> closeHudActionEditor(false));
            resetBtn.setOnClickListener(v -> {
                mEditorButtonScale = 100;
                mEditorHandScale = 100;
                mEditorHandColor = "#FFFFFF";
                for (String k : new String[]{"chat", "radial", "y", "h", "handsup", "veh_lock",
                        "hand_touch", "weapon_switch", "radio_mic", "point"}) {
                    // -1 marks "no custom position"; the rebuilt handle then derives its percent
                    // from the view's layout position.
                    mEditorPositions.put(k, new int[]{-1, -1});
                }
                // Snap the live HUD back to the XML defaults, then re-sync the handles on top.
                resetAllButtonPositionsToDefault();
                applyHandButtonSettings();
                Toast.makeText(mActivity, "Posisi tombol direset ke bawaan.", Toast.LENGTH_SHORT).show();
                // Must follow the reset above. New handles take their starting percent from the
                // views' current (default) position, because every key now holds -1.
                rebuildHudActionEditor();
            });
            saveBtn.setOnClickListener(v -> closeHudActionEditor(true));

            HorizontalScrollView scrollView = new HorizontalScrollView(mActivity);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.addView(toolbar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

            FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (sHudEditorBarTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
            tp.topMargin = dpToPx(8);
            tp.bottomMargin = dpToPx(16);
            tp.leftMargin = dpToPx(8);
            tp.rightMargin = dpToPx(8);
            root.addView(scrollView, tp);
            // Keeps the toolbar above the handles added before it.
            scrollView.bringToFront();

            // Position toggle handler
            positionBtn.setOnClickListener(v -> {
                // The field is static, so the bar side survives editor rebuilds. It is not written
                // to the preferences here.
                sHudEditorBarTop = !sHudEditorBarTop;
                // The same LayoutParams object is changed and set again so the layout pass picks
                // up the new gravity. The margins stay as set above.
                tp.gravity = (sHudEditorBarTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                scrollView.setLayoutParams(tp);
                positionBtn.setText(sHudEditorBarTop ? "⇩ Bar ke bawah" : "⇧ Bar ke atas");
            });
        }

        private TextView createHudEditorButton(String text) {
            TextView button = new TextView(mActivity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
            button.setTextSize(2, 12f);
            button.setGravity(Gravity.CENTER);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(92), dpToPx(38));
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            button.setLayoutParams(params);

            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#8B3DFF"));
            background.setCornerRadius(dpToPx(10));
            button.setBackground(background);
            return button;
        }

        /** Recreate the editor in place after a live layout change (hand size re-measures). */
        private void rebuildHudActionEditor() {
            if (mHudActionEditorOverlay == null) return;
            // The parent is captured before removal so the new overlay goes back into the same
            // container.
            ViewGroup parent = (ViewGroup) mHudActionEditorOverlay.getParent();
            if (parent != null) parent.removeView(mHudActionEditorOverlay);
            mHudActionEditorOverlay = null;
            FrameLayout re = new FrameLayout(mActivity);
            mHudActionEditorOverlay = re;
            re.setClickable(true);
            re.setFocusable(true);
            re.setBackgroundColor(Color.argb(125, 4, 3, 10));
            // Elevation keeps the editor drawn above the HUD siblings in the same parent.
            re.setElevation(dpToPx(160));
            parent.addView(re, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            re.bringToFront();
            // Wait a frame so the new editor measures, then add handles for the fresh root.
            re.post(() -> populateHudActionEditorOverlay(re));
        }

        /** Closes the drag editor. save=true commits current positions; false restores the snapshot. */
        public void closeHudActionEditor(boolean save) {
            // Does nothing when the editor is not open.
            if (mActivity == null || mHudActionEditorOverlay == null) return;
            // All preference and view work runs as one posted task on the main handler.
            mMainHandler.post(() -> {
                try {
                    if (save) {
                        SharedPreferences actionPrefs = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
                        SharedPreferences.Editor actionEditor = actionPrefs.edit();
                        for (Map.Entry<String, int[]> entry : mEditorPositions.entrySet()) {
                            // Negative entries mean "no custom position" and are not written, so
                            // any values already stored for that key stay in the preferences.
                            if (entry.getValue() != null && entry.getValue()[0] >= 0 && entry.getValue()[1] >= 0) {
                                actionEditor.putInt(entry.getKey() + "_x", entry.getValue()[0]);
                                actionEditor.putInt(entry.getKey() + "_y", entry.getValue()[1]);
                                Log.i("CefOverlayManager", "[EDITOR-SAVE] " + entry.getKey() + " -> (" + entry.getValue()[0] + "%, " + entry.getValue()[1] + "%)");
                            }
                        }
                        // Saved as the shared action-button size. Readers clamp it to 50–150.
                        actionEditor.putInt("size_percent", mEditorButtonScale);
                        // commit() writes synchronously and returns the success flag logged below.
                        boolean actionSaved = actionEditor.commit();
                        Log.i("CefOverlayManager", "[EDITOR-SAVE] ACTION_BUTTON_PREFS committed=" + actionSaved);

                        // The hand size/position/tint go into their own pref store,
                        // separate from the action-button layout.
                        int[] handPos = mEditorPositions.get("hand_touch");
                        // Unlike the action keys, the hand position is written even when it is -1
                        // or missing.
                        int handX = handPos != null ? handPos[0] : -1;
                        int handY = handPos != null ? handPos[1] : -1;
                        boolean handSaved = mActivity.getSharedPreferences("hud_render_settings", Context.MODE_PRIVATE).edit()
                                .putInt("hand_position_x", handX)
                                .putInt("hand_position_y", handY)
                                .putInt("hand_scale", mEditorHandScale)
                                .putString("hand_color", mEditorHandColor)
                                .commit();
                        Log.i("CefOverlayManager", "[EDITOR-SAVE] HUD_RENDER_PREFS committed=" + handSaved);
                        Toast.makeText(mActivity, "Posisi tombol berhasil disimpan.", Toast.LENGTH_SHORT).show();
                    } else {
                        mEditorButtonScale = mOriginalButtonScale;
                        mEditorHandScale = mOriginalHandScale;
                        mEditorHandColor = mOriginalHandColor;
                        // Only keys present in the snapshot are restored. A key added during this
                        // session keeps its edited array in memory.
                        for (Map.Entry<String, int[]> entry : mOriginalPositions.entrySet()) {
                            mEditorPositions.put(entry.getKey(), entry.getValue());
                        }
                        applyActionButtonPositions();
                        applyHandButtonSettings();
                        Toast.makeText(mActivity, "Perubahan dibatalkan.", Toast.LENGTH_SHORT).show();
                    }

                    // The touch UI is hidden again only if it was hidden before the editor opened.
                    if (!mWasHandTouchVisibleBeforeEditor) {
                        // Restore the hidden touch UI state from before the editor opened.
                        hideNativeActionTouchUi();
                    }

                    if (mHudActionEditorOverlay != null) {
                        ViewGroup vg = (ViewGroup) mHudActionEditorOverlay.getParent();
                        if (vg != null) vg.removeView(mHudActionEditorOverlay);
                        mHudActionEditorOverlay = null;
                    }

                    // Runs on both paths after the overlay is gone, so the live views follow what
                    // is stored in the preferences. On cancel this is the second pass.
                    applyActionButtonPositions();
                    showOverlay("toggle", true);
                } catch (Throwable t) {
                    Log.e("CefOverlayManager", "[EDITOR] Error closing HUD action editor", t);
                }
            });
        }

        /** Places an action view from relative percent coordinates inside the HUD controls container. */
        private void setActionViewPosition(View view, int percentX, int percentY, float scale) {
            if (view == null || mActivity == null) return;
            int containerId = mActivity.getResources().getIdentifier(
                    "hud_native_controls_container", "id", mActivity.getPackageName());
            View container = containerId != 0 ? mActivity.findViewById(containerId) : null;
            // Falls back to the window's decor view when the container id is missing or not found.
            if (container == null) container = mActivity.getWindow().getDecorView();

            float w = container.getWidth();
            float h = container.getHeight();
            // Reposts itself until both the container and the view have a size. There is no limit
            // on the number of retries.
            if (w <= 0 || h <= 0 || !view.isLaidOut() || view.getWidth() <= 0) {
                container.post(() -> setActionViewPosition(view, percentX, percentY, scale));
                return;
            }

            // Scale first, then move by the scaled footprint. Missing positions still
            // reset back to the native XML layout.
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Scale stays applied, but a negative percent clears the translation back to the XML
            // position.
            if (percentX < 0 || percentY < 0) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                return;
            }

            // Footprint of the view after scaling; the percent is mapped into the space left over
            // once that footprint fits. For example, a 1000 px container, a 200 px view at scale
            // 1.5 (300 px) and 50% give left = 700 * 0.5 = 350.
            float width = Math.max(1f, view.getWidth()) * scale;
            float height = Math.max(1f, view.getHeight()) * scale;
            float left = Math.max(0f, w - width) * clampInt(percentX, 0, 100) / 100f;
            float top = Math.max(0f, h - height) * clampInt(percentY, 0, 100) / 100f;
            // Scale pivots at view center; keep the scaled bounds whole on-screen.
            float deltaX = (view.getWidth() - width) / 2f;
            float deltaY = (view.getHeight() - height) / 2f;
            view.setTranslationX(left - view.getLeft() - deltaX);
            view.setTranslationY(top - view.getTop() - deltaY);
        }

        public void applyActionButtonPositions() {
            if (mActivity == null) return;
            mMainHandler.post(() -> {
                try {
                    SharedPreferences prefs = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
                    // Stored values are clamped: size 50–150% (default 100), opacity 20–100%
                    // (default 92).
                    float scale = clampInt(prefs.getInt("size_percent", 100), 50, 150) / 100f;
                    float alpha = clampInt(prefs.getInt("opacity_percent", 92), 20, 100) / 100f;

                    applySingleButtonPosition("chat", "open_chat_button", prefs, scale, alpha);
                    applySingleButtonPosition("radial", "btn_shortcuts_main", prefs, scale, alpha);
                    applySingleButtonPosition("y", "hud_y", prefs, scale, alpha);
                    applySingleButtonPosition("h", "hud_f", prefs, scale, alpha);
                    applySingleButtonPosition("handsup", "hud_handsup", prefs, scale, alpha);
                    applySingleButtonPosition("veh_lock", "vehicle_lock_butt", prefs, scale, alpha);
                    applySingleButtonPosition("weapon_switch", "hud_weapon_switch", prefs, scale, alpha);
                    applySingleButtonPosition("radio_mic", "hud_radio_mic", prefs, scale, alpha);
                    applySingleButtonPosition("point", "hud_point", prefs, scale, alpha);

                    // The radiating shortcut wedges are children of hud_shortcut_menu,
                    // not siblings of the menu button. Keep the menu on its main button.
                    int mainId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                    int menuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
                    if (mainId != 0 && menuId != 0) {
                        View main = mActivity.findViewById(mainId);
                        View menu = mActivity.findViewById(menuId);
                        if (main != null && menu != null) {
                            menu.setTranslationX(main.getTranslationX());
                            menu.setTranslationY(main.getTranslationY());
                        }
                    }

                    // The hand view is not in the list above; its size, position and colour are
                    // applied here.
                    applyHandButtonSettings();
                } catch (Throwable t) {
                    Log.w("CefOverlayManager", "[CONTROLS] Error applying action button positions", t);
                }
            });
        }

        /** Places the live buttons from the editor's working positions and size. */
        private void applyEditorButtonPositions() {
            String[][] pairs = {{"chat", "open_chat_button"}, {"radial", "btn_shortcuts_main"},
                    {"y", "hud_y"}, {"h", "hud_f"}, {"handsup", "hud_handsup"},
                    {"veh_lock", "vehicle_lock_butt"}, {"weapon_switch", "hud_weapon_switch"},
                    {"radio_mic", "hud_radio_mic"}, {"point", "hud_point"}};
            float scale = mEditorButtonScale / 100f;
            for (String[] p : pairs) {
                View view = namedView(p[1]);
                if (view == null || view.getVisibility() == View.GONE) continue;
                int[] pos = mEditorPositions.get(p[0]);
                setActionViewPosition(view, pos != null ? pos[0] : -1, pos != null ? pos[1] : -1, scale);
            }
            View main = namedView("btn_shortcuts_main");
            View menu = namedView("hud_shortcut_menu");
            if (main != null && menu != null) {
                menu.setTranslationX(main.getTranslationX());
                menu.setTranslationY(main.getTranslationY());
            }
        }

        /** Places and tints the live hand from the editor's working position, size and colour. */
        private void applyEditorHandPreview() {
            int[] pos = mEditorPositions.get("hand_touch");
            View container = namedView(HUD_ACTION_CONTAINER_NAME);
            if (container != null) {
                setActionViewPosition(container, pos != null ? pos[0] : -1, pos != null ? pos[1] : -1, mEditorHandScale / 100f);
            }
            View icon = namedView(HUD_ACTION_HAND_ICON_NAME);
            if (icon instanceof ImageView) {
                try {
                    ((ImageView) icon).setColorFilter(Color.parseColor(mEditorHandColor.trim()), PorterDuff.Mode.SRC_IN);
                } catch (Throwable ignored) {}
            }
        }

        private void applySingleButtonPosition(String key, String xmlIdName, SharedPreferences prefs, float scale, float alpha) {
            int id = mActivity.getResources().getIdentifier(xmlIdName, "id", mActivity.getPackageName());
            if (id == 0) return;
            View view = mActivity.findViewById(id);
            if (view == null) return;

            // Alpha is applied before the GONE check, so hidden buttons still take the opacity.
            view.setAlpha(alpha);
            // Hidden buttons keep their current scale and position.
            if (view.getVisibility() == View.GONE) return;
            // Both keys must exist. A stored negative value falls through to the baseline below.
            if (prefs.contains(key + "_x") && prefs.contains(key + "_y")) {
                int percentX = prefs.getInt(key + "_x", -1);
                int percentY = prefs.getInt(key + "_y", -1);
                if (percentX >= 0 && percentY >= 0) {
                    setActionViewPosition(view, percentX, percentY, scale);
                    return;
                }
            }

            // No saved position: restore the XML baseline instead of inheriting a
            // stale view translation after reset/cancel.
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        /** Puts every action button back to its XML layout at full scale. */
    private void resetAllButtonPositionsToDefault() {
        if (mActivity == null) return;
        String[] ids = {"open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f",
                "hud_handsup", "vehicle_lock_butt", "hud_weapon_switch", "hud_radio_mic", "hud_point"};
        for (String name : ids) {
            int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
            if (id == 0) continue;
            View v = mActivity.findViewById(id);
            if (v == null) continue;
            // Reset uses scale 1, not size_percent. The stored size returns on the next
            // applyActionButtonPositions.
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setTranslationX(0f);
            v.setTranslationY(0f);
        }
    }

    public void applyHandButtonSettings() {
        if (mActivity == null) return;
        // Views may only be changed on the main thread, so the work is posted; the caller returns
        // before any setting is applied.
        mMainHandler.post(() -> {
            try {
                SharedPreferences prefs = mActivity.getSharedPreferences(HAND_SETTINGS_PREF, android.content.Context.MODE_PRIVATE);
                int posX = prefs.getInt(HAND_POS_X_KEY, -1);
                int posY = prefs.getInt(HAND_POS_Y_KEY, -1);
                // Scale is stored as a percentage and clamped to 50..200, e.g. 150 gives 1.5f and
                // a stored 300 gives 2.0f.
                int scaleInt = clampInt(prefs.getInt(HAND_SCALE_KEY, 100), 50, 200);
                String color = prefs.getString(HAND_COLOR_KEY, DEFAULT_HAND_COLOR);

                // Apply container position/scale.
                int containerId = mActivity.getResources().getIdentifier(HUD_ACTION_CONTAINER_NAME, "id", mActivity.getPackageName());
                // getIdentifier returns 0 when no id has this name, so the layout may lack the
                // container.
                if (containerId != 0) {
                    View container = mActivity.findViewById(containerId);
                    if (container != null) {
                        float scale = scaleInt / 100f;

                        // Positions default to -1 when never saved; if either one is negative,
                        // only the scale is applied and any earlier offset is cleared to 0.
                        if (posX >= 0 && posY >= 0) {
                            setActionViewPosition(container, posX, posY, scale);
                        } else {
                            container.setScaleX(scale);
                            container.setScaleY(scale);
                            container.setTranslationX(0f);
                            container.setTranslationY(0f);
                        }
                    }
                }

                // Apply hand icon tint.
                int iconId = mActivity.getResources().getIdentifier(HUD_ACTION_HAND_ICON_NAME, "id", mActivity.getPackageName());
                if (iconId != 0) {
                    // A view under this id that is not an ImageView throws here and lands in the
                    // outer catch, skipping the tint.
                    ImageView hand = (ImageView) mActivity.findViewById(iconId);
                    if (hand != null && color != null && !color.trim().isEmpty()) {
                        try {
                            // parseColor throws on a malformed string; that error is swallowed, so
                            // the icon keeps its previous tint. SRC_IN recolours the icon while
                            // keeping its transparency.
                            hand.setColorFilter(Color.parseColor(color.trim()), PorterDuff.Mode.SRC_IN);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[HAND] Error applying hand button settings", t);
            }
        });
    }

    /**
     * Expects min <= max.
     */
    private int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int dpToPx(float dp) {
        // With no activity, density 1 is assumed; otherwise 8dp at density 2.75 rounds to 22px.
        if (mActivity == null) return Math.round(dp);
        float density = mActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private static native boolean nativeCharactersReady();

    private static native void nativeCycleWeapon();

    private static native boolean nativeDroneModelsReady();

    private static native boolean nativeEmotesReady();

    private static native boolean nativeEmptyGunsReady();

    private static native boolean nativeLadangModelsReady();

    private static native boolean nativeMansionModelsReady();

    static native void nativeMapEdAim(int value);

    static native void nativeMapEdGizmo(float x, float y, float z, float rx, float ry, float rz, float scale, int mode);

    private static native int[] nativeOwnedWeapons();

    private static native void nativePhoneCamera(int mode);

    private static native void nativeResetSync();

    private static native void nativeSelectWeapon(int weaponId);

    private static native boolean nativeSendDialogResponse(int dialogId, int button, int listItem, byte[] input);

    static native int nativeSpeakerRead(float[] out);

    static native void nativeSpeakerWatch(int[] ids);

    private static native boolean nativeStudioReady();

    public static native void nativeTriggerAction(int action);

    static native void nativeTvFrame(int tvId, ByteBuffer frame, int width, int height);

    private static native boolean nativeTvModelsReady();

    static native void nativeTvRemove(int tvId);

    static native void nativeTvSet(int tvId, int modelId, float x, float y, float z, float rotation, int flags);
}
