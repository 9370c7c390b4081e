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
    private final InventorySyncAssembler mInventoryAssembler = new InventorySyncAssembler("invchunk", 16384, 16);
    /**
     * Same object as mInventoryAssembler, so state changed through either name is shared.
     */
    private final InventorySyncAssembler inventorySyncAssembler = mInventoryAssembler;
    private final InventorySyncAssembler mPhoneAssembler = new InventorySyncAssembler("phonechunk", 65536, 32);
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
}
