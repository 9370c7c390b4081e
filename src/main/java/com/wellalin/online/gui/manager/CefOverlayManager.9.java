package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.meldarex.mobile.game.WebViewSlotRecovery;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public final class CefOverlayManager {
    private final Activity mActivity;
    private final Handler mMainHandler;
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mConfiguredState = new ConcurrentHashMap<>();
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();
    private final OverlaySnapshotQueue mPendingSnapshots = new OverlaySnapshotQueue();
    private volatile String mLastHudSetupJson;
    private volatile boolean mCapabilitiesSent;
    /**
     * Static so the static accessors can read it without an instance. Only trackDutyState writes
     * it here.
     */
    private static volatile boolean sPoliceDuty = false;
    private static volatile boolean sEmsDuty = false;

    private static final Pattern GPS_ACTIVE = Pattern.compile("\"gpsactive\"\\s*:\\s*(\\d+)");
    private static final Pattern GPS_X = Pattern.compile("\"gpsx\"\\s*:\\s*(-?[0-9.]+)");
    private static final Pattern GPS_Y = Pattern.compile("\"gpsy\"\\s*:\\s*(-?[0-9.]+)");
    private static final Pattern GPS_LABEL = Pattern.compile("\"gpslabel\"\\s*:\\s*\"([^\"]*)\"");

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

    private boolean mGameSettingsShown;
    private boolean mGameSettingsRequested;
    private boolean mUiMenu;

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

    private long mLastHudButtonsReadyMs;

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

    private int mHudRoute;
    private boolean mHudEditorOpen;
    private volatile boolean mHudGateClosed;
    private long mHudAskedAt;
    private String mLastHudDataJson;
    private String mLastTdmJson;
    /**
     * One Runnable instance, so removeCallbacks can cancel the delayed release.
     */
    private final Runnable mReleaseHudPage = this::releaseHudWebView;
    private Field mHudEngineField;
    private Object mHudEngine;
    private Object mHudChannel;
    private Method mHudInvoke;
    private Class<?> mHudResultClass;
    private boolean mHudCallFailLogged;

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

}
