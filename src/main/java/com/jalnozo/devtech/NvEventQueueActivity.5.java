package com.jalnozo.devtech;

import app.core.ActivityIntActionRunnable;
import app.core.NamedThreadFactory;
import app.core.TaskRunnable;
import app.core.ActivityCodeRunnable;
import app.MapEntries;
import app.core.ActivityStringRunnable;
import app.core.PlatformCompat;
import app.MapFactory;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.wellalin.online.core.audio.AudioMgr;
import com.wellalin.online.core.preview.PedPreviewBridge;
import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.voice.VoiceRecorder;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** @noinspection SameParameterValue*/
public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {
    private FlutterEngine flutterEngine;
    private int mUseFullscreen = 0;

    private AudioMgr audioMgr;

    private VoiceRecorder voiceRecorder;
    private final ExecutorService voiceExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    private Bitmap bmp;
    private ImageView blurGame;
    private final Handler blurHandler = new Handler(Looper.getMainLooper());
    private volatile boolean copyInFlight;
    private Runnable blurRunnable;

    // Maps a key press to a camera editor action code, 0 when the key is not bound.
    private int mapCameraEditorKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_A:
                return 3;
            case KeyEvent.KEYCODE_D:
                return 4;
            case KeyEvent.KEYCODE_P:
                return 12;
            case KeyEvent.KEYCODE_W:
                return 1;
            case KeyEvent.KEYCODE_F8:
                return 11;
            case KeyEvent.KEYCODE_NUMPAD_2:
                return 8;
            case KeyEvent.KEYCODE_NUMPAD_4:
                return 9;
            case KeyEvent.KEYCODE_NUMPAD_6:
                return 10;
            case KeyEvent.KEYCODE_NUMPAD_8:
                return 7;
            case KeyEvent.KEYCODE_R:
                return 13;
            case KeyEvent.KEYCODE_S:
                return 2;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 7;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 8;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 9;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 10;
            case KeyEvent.KEYCODE_META_LEFT:
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return 6;
            case KeyEvent.KEYCODE_CAPS_LOCK:
                return 5;
        }

        // A null event passes 0, and mapCameraEditorChar(0) returns 0, so the code falls through
        // to the scan code step.
        int displayed = mapCameraEditorChar(event != null ? event.getDisplayLabel() : 0);
        if (displayed != 0) {
            return displayed;
        }

        // Scan codes are layout independent.
        int scan = event != null ? event.getScanCode() : 0;
        switch (scan) {
            case 30: return 3;   // scan "a"
            case 17: return 1;   // scan "w"
            case 31: return 2;   // scan "s"
            case 32: return 4;   // scan "d"
            case 25: return 12;  // scan "p"
            // Each two-code case returns one shared action code, so either scan code triggers the
            // same action.
            case 75: case 105: return 9;
            case 72: case 103: return 7;
            case 77: case 106: return 10;
            case 80: case 108: return 8;
            case 58: return 5;
            case 42: case 54: case 97: case 100: case 125: case 126:
            case 29: case 56: return 6;
            case 66: return 11;
            case 19: return 13;
        }

        // Only reached when neither the key code, the label nor the scan code matched. A null
        // event skips this step and yields 0.
        if (event != null) {
            int unicode = mapCameraEditorChar(event.getUnicodeChar());
            if (unicode != 0) {
                return unicode;
            }
        }

        return 0;
    }

    /**
     * Case-insensitive: 'W' and 'w' both give 1. Any other value, including 0, gives 0.
     */
    private int mapCameraEditorChar(int value) {
        int key = Character.toLowerCase(value);
        switch (key) {
            case 'w':
                return 1;
            case 's':
                return 2;
            case 'a':
                return 3;
            case 'd':
                return 4;
            case 'r':
                return 13;
            case 'p':
                return 12;
            default:
                return 0;
        }
    }

    /**
     * The view and key code are ignored; only the event decides the result.
     */
    private boolean onSurfaceKey(View view, int keyCode, KeyEvent event) {
        return handleCameraEditorKeyEvent(event);
    }

    private void startVoiceCapture() {
        voiceRecorder.startCapture();
    }

    private void stopVoiceCapture() {
        voiceRecorder.stopCapture();
    }

    /**
     * CefOverlayManager gets the first chance at every call. A method name it handles never
     * reaches the branches below. Every branch must end in exactly one success, error or
     * notImplemented reply.
     */
    private void onGameMethodCall(MethodCall call, MethodChannel.Result result) {
        if (CefOverlayManager.handleUiCall(call, result)) {
            return;
        }
        try {
            if (call.method.equals("sendCommand")) {
                // A null argument throws here and is reported through the generic catch as
                // "EXCEPTION". The reply echoes the command string.
                String cmd = call.arguments.toString();
                NvEventQueueActivity.this.sendCommand(cmd);
                result.success(cmd);
            } else if (call.method.equals("setEmulator")) {
                Boolean value = call.argument("value");
                if (value != null && value) {}
                nativeSetEmulator(false);
                result.success(null);
            } else if (call.method.equals("getUID")) {
                // The reply echoes the call arguments, not the id. The id is stored with all
                // spaces removed.
                String cmd = call.arguments.toString();
                this.setid(getUID(this).replaceAll(" ", ""));
                result.success(cmd);
            } else if (call.method.equals("startVoiceRecorder")) {
                // One single-thread executor runs both start and stop. They run off the calling
                // thread in submission order, so a stop sent after a start never overtakes it. The
                // reply goes back before capture actually starts.
                voiceExecutor.execute(new ActivityIntActionRunnable(this, 12));
                result.success(null);
            } else if (call.method.equals("stopVoiceRecorder")) {
                voiceExecutor.execute(new ActivityIntActionRunnable(this, 13));
                result.success(null);
            } else if (call.method.equals("pedPreviewAttach")) {
                final Integer w = call.argument("width");
                final Integer h = call.argument("height");
                // Missing sizes fall back to 512 by 768. The reply carries the texture id plus the
                // flipY flag, so the Dart side can draw the texture the right way up.
                final long textureId = PedPreviewBridge.attach(flutterEngine, w != null ? w : 512, h != null ? h : 768);
                java.util.HashMap<String, Object> attachResult = new java.util.HashMap<>();
                attachResult.put("textureId", textureId);
                attachResult.put("flipY", PedPreviewBridge.isFlipY());
                result.success(attachResult);
            } else if (call.method.equals("audioPlay")) {
                final String videoId = (String) call.argument("videoId");
                // Read as Number because the Flutter standard codec sends a Dart int as Integer or
                // Long, depending on its size. A missing position starts at 0 ms.
                final Number positionMs = call.argument("positionMs");
                final String token = (String) call.argument("visitorToken");
                final AudioMgr engine = getAudioMgr();
                engine.setVisitorToken(token);
                engine.playAt(videoId, positionMs != null ? positionMs.longValue() : 0L);
                result.success(null);
            } else if (call.method.equals("audioPause")) {
                getAudioMgr().pause();
                result.success(null);
            } else if (call.method.equals("audioResume")) {
                getAudioMgr().resume();
                result.success(null);
            } else if (call.method.equals("audioSeek")) {
                final Number positionMs = call.argument("positionMs");
                getAudioMgr().seekTo(positionMs != null ? positionMs.longValue() : 0L);
                result.success(null);
            } else if (call.method.equals("audioLocalPlayback")) {
                nativeAudioLocalPlayback(Boolean.TRUE.equals(call.<Boolean>argument("playing")));
                result.success(null);
            } else if (call.method.equals("audioSetVolume")) {
                final Number volume = call.argument("volume");
                // A missing volume means full volume, 1.0.
                getAudioMgr().setVolume(volume != null ? volume.floatValue() : 1.0f);
                result.success(null);
            } else if (call.method.equals("audioStop")) {
                getAudioMgr().stop();
                result.success(null);
            } else if (call.method.equals("audioVisitorToken")) {
                getAudioMgr().setVisitorToken(call.argument("visitorToken"));
                result.success(null);
            } else if (call.method.equals("audioState")) {
                final AudioMgr engine = getAudioMgr();
                final java.util.HashMap<String, Object> state = new java.util.HashMap<>();
                state.put("videoId", engine.getVideoId());
                state.put("positionMs", engine.getPositionMs());
                state.put("durationMs", engine.getDurationMs());
                state.put("playing", engine.isPlaying());
                state.put("playbackState", engine.getPlaybackState());
                result.success(state);
            } else if (call.method.equals("pedPreviewResize")) {
                final Integer w = call.argument("width");
                final Integer h = call.argument("height");
                // Resize only runs when both sizes are present; a partial request is still
                // answered with success.
                if (w != null && h != null) {
                    PedPreviewBridge.resize(w, h);
                }
                result.success(null);
            } else if (call.method.equals("pedPreviewDetach")) {
                PedPreviewBridge.detach();
                result.success(null);
            } else if (call.method.equals("applyGameBlur")) {
                final Boolean enable = call.argument("apply");
                // Must arrive as a Dart double. An int arrives as Integer, fails this cast and is
                // reported as "CLASS_CAST_EXCEPTION". Fractions are truncated, so 7.9 gives radius
                // 7. A missing intensity means 5.
                final Double radiusDouble = call.argument("intensity");
                int radius = radiusDouble != null ? radiusDouble.intValue() : 5;
                if (enable != null) {
                    applyGameBlur(enable, radius);
                    result.success(enable);
                } else {
                    result.error("INVALID_ARGUMENT", "Expected 'apply' argument.", null);
                }
            } else if (call.method.equals("startFrameCapture")) {
                final Boolean enable = call.argument("start");
                if (enable != null) {
                    streamGameFrames(enable);
                    result.success(enable);
                } else {
                    result.error("INVALID_ARGUMENT", "Expected 'start' argument.", null);
                }
            } else if (call.method.equals("exitGame")) {
                // Replies before leaving the app, so the Dart call completes before the activity
                // goes away.
                result.success(null);
                CefOverlayManager.exitApp(this);
            } else if (call.method.equals("restartApp")) {
                result.success(null);
                CefOverlayManager.restartApp(this);
            } else if (call.method.equals("openUrl")) {
                final String url = call.argument("url");
                // Null, empty and whitespace-only URLs are rejected. If no app can open the URI,
                // startActivity throws, and the generic catch reports that as "EXCEPTION".
                if (url == null || url.trim().isEmpty()) {
                    result.error("INVALID_ARGUMENT", "Expected 'url' argument.", null);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    result.success(null);
                }
            } else {
                result.notImplemented();
            }
        } catch (ClassCastException e) {
            result.error("CLASS_CAST_EXCEPTION", "Class cast exception: " + e.getMessage(), null);
        } catch (Exception e) {
            result.error("EXCEPTION", "Exception: " + e.getMessage(), null);
        }
    }

    /**
     * The audio callbacks hand their work to the UI thread, whatever thread calls them.
     */
    private void onAudioReady(String videoId, long durationMs) {
        runOnUiThread(new TaskRunnable(this, videoId, durationMs, 2));
    }

    private void onAudioTrackEnded() {
        runOnUiThread(new ActivityCodeRunnable(this, 13));
    }

    private void onAudioError(String message) {
        runOnUiThread(new ActivityStringRunnable(6, this, message));
    }

    /**
     * Each call opens a new channel named "style.com/game". It needs flutterEngine to be set, and
     * it must run on the platform main thread, as Flutter channels require. The method names are
     * matched exactly by the Dart side, including the leading capital some of them use.
     */
    private void doShowRg(String json) {
        HashMap map = MapFactory.withEntry("json", json);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showRg", map);
    }

    private void doShowShop(String json) {
        HashMap map = MapFactory.withEntry("json", json);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showShop", map);
    }

    private void doShowTargetInventory(String name, int weight) {
        HashMap map = MapFactory.withEntry("name", name);
        map.put("weight", weight);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("ShowTargetInventory", map);
    }

    private void doShowTask(int tasks) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("taskId", tasks);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showTask", hashMap);
    }

    private void doShowTimer(String name, int seconds) {
        HashMap map = MapFactory.withEntry("name", name);
        map.put("seconds", seconds);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showTimer", map);
    }

    private void doShowTrade(String name) {
        HashMap map = MapFactory.withEntry("name", name);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("ShowTrade", map);
    }

    private void doShowTunning(String json) {
        HashMap map = MapFactory.withEntry("json", json);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showTunning", map);
    }

    private void doShowWar(String json) {
        HashMap map = MapFactory.withEntry("json", json);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("showWar", map);
    }

    private void doStartDarkTransition(int milliseconds) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("milliseconds", milliseconds);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("StartDarkTransition", map);
    }

    private void doStartPhoneCall(String number, String location) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("number", number);
        map.put("location", location);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("startPhoneCall", map);
    }

    private void doUberRideAcceptedPassenger(String driverData) {
        HashMap<String, Object> map = new HashMap<>();
        // A null payload becomes the empty JSON object string, so the Dart side always gets a
        // string.
        map.put("driverData", driverData == null ? "{}" : driverData);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideAcceptedPassenger", map);
    }

    private void doUberRideCanceled() {
        // Sends an empty map rather than null as the arguments.
        HashMap<String, Object> map = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideCanceled", map);
    }

    private void doUberRideFinalized() {
        HashMap<String, Object> map = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideFinalized", map);
    }

    private void doUberRideOffer(double pickupX, double pickupY, double dropoffX, double dropoffY, String passengerName, double price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pickupX", pickupX);
        map.put("pickupY", pickupY);
        map.put("dropoffX", dropoffX);
        map.put("dropoffY", dropoffY);
        // A missing passenger name is replaced by the default label "Passageiro".
        map.put("passengerName", passengerName == null ? "Passageiro" : passengerName);
        map.put("price", price);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideOffer", map);
    }

    private void doUnlockCharacterSlot(int slots) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("slots", slots);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("unlockCharacterSlot", map);
    }

    private void doUpdateAction(int id, String action, int color) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("action", action);
        map.put("color", color);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateAction", map);
    }

    private void doUpdateBankBalance(double balance) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("balance", balance);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateBankBalance", map);
    }

    private void doUpdateElevationButton(int height) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("height", height);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateElevationButton", map);
    }

    private void doUpdateHudInfo(int health, int armour, int eat, int water) {
        HashMap<String, Object> map = new HashMap<>();
        MapEntries.putInts(health, map, "health", armour, "armour");
        map.put("eat", eat);
        map.put("water", water);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("UpdateHudInfo", map);
    }

    private void doUpdateLoadInfo(String info) {
        HashMap map = MapFactory.withEntry("info", info);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateLoadInfo", map);
    }

    private void doUpdateProgress2(double progress) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("progress", progress);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateProgress2", map);
    }

    private void doUpdateSpeedometerInfo(int velocity, int rpm, boolean lock, boolean belt, int gas, int engine) {
        HashMap<String, Object> map = new HashMap<>();
        MapEntries.putInts(velocity, map, "velocity", rpm, "rpm");
        map.put("lock", lock);
        map.put("belt", belt);
        map.put("gas", gas);
        map.put("engine", engine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("UpdateSpeedometerInfo", map);
    }

    private void doUpdateUberVehiclePos(int vehicleId, float x, float y, float rotation) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vehicleId", vehicleId);
        map.put("x", x);
        map.put("y", y);
        map.put("rotation", rotation);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("updateUberVehiclePos", map);
    }

    private void doWithdrawFromBalance(int amount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("withdrawFromBalance", map);
    }

    // Static entry points that forward to the instance members.
    public static void callWithdrawFromBalance(NvEventQueueActivity activity, int amount) {
        activity.doWithdrawFromBalance(amount);
    }

    public static void callSetUberEarnings(NvEventQueueActivity activity, double earnings) {
        activity.doSetUberEarnings(earnings);
    }

    public static void callSetTimerSeconds(NvEventQueueActivity activity, int seconds) {
        activity.doSetTimerSeconds(seconds);
    }

    public static void callHideElevationButton(NvEventQueueActivity activity) {
        activity.doHideElevationButton();
    }

    public static ImageView accessBlurGame(NvEventQueueActivity activity) {
        return activity.blurGame;
    }

    public static void callSetArenaData(int mapId, NvEventQueueActivity activity, String arenaName) {
        activity.doSetArenaData(mapId, arenaName);
    }

    public static void callRestartTask(NvEventQueueActivity activity) {
        activity.doRestartTask();
    }

    public static void callShowJob(NvEventQueueActivity activity, int type, int value) {
        activity.doShowJob(type, value);
    }

    public static void callAudioPremium(NvEventQueueActivity activity, int currentSecond, int durationSecond, int flightTimeSecond, int entityId) {
        activity.doAudioPremium(currentSecond, durationSecond, flightTimeSecond, entityId);
    }

    public static Handler accessBlurHandler(NvEventQueueActivity activity) {
        return activity.blurHandler;
    }

    public static void callHideWar(NvEventQueueActivity activity, int warId, String war, boolean winner) {
        // The argument order is reversed here: winner, war, warId.
        activity.doHideWar(winner, war, warId);
    }

    public static void callSetPlayerTransform(NvEventQueueActivity activity, float x, float y, float rotation, float speed) {
        activity.doSetPlayerTransform(x, y, rotation, speed);
    }

    public static void callSetSafeZoneStatus(NvEventQueueActivity activity, boolean status) {
        activity.doSetSafeZoneStatus(status);
    }

    public static void callDeleteWaypoint(NvEventQueueActivity activity, int wp) {
        activity.doDeleteWaypoint(wp);
    }

    public static Runnable accessBlurRunnable(NvEventQueueActivity activity) {
        return activity.blurRunnable;
    }

    public static void callAddVehicleTablet(NvEventQueueActivity activity, String vehicle) {
        activity.doAddVehicleTablet(vehicle);
    }

    public static void callAddJobLog(NvEventQueueActivity activity, String message) {
        activity.doAddJobLog(message);
    }

    public static void callShowAcceptButton(NvEventQueueActivity activity) {
        activity.doShowAcceptButton();
    }

    public static void callHideHelp(NvEventQueueActivity activity) {
        activity.doHideHelp();
    }

    public static Bitmap accessBmp(NvEventQueueActivity activity) {
        return activity.bmp;
    }

    public static void callRemoveTradeRemoteItem(NvEventQueueActivity activity, int slot) {
        activity.doRemoveTradeRemoteItem(slot);
    }

    public static void callAddMissionHud(NvEventQueueActivity activity, int id, String message, boolean important) {
        activity.doAddMissionHud(id, message, important);
    }

    public static void callSetConnectionLostVisible(NvEventQueueActivity activity, boolean visible, String title, String message) {
        activity.doSetConnectionLostVisible(visible, title, message);
    }

    public static boolean accessCopyInFlight(NvEventQueueActivity activity) {
        // The flag is volatile, so a read from another thread sees the latest write.
        return activity.copyInFlight;
    }

    private void processCutout() {
        // Display cutout handling exists from API 28. It is only applied when mUseFullscreen is
        // exactly 1; the default 0 leaves the window attributes untouched.
        if (Build.VERSION.SDK_INT >= 28 && mUseFullscreen == 1) {
            PlatformCompat.applyCutoutMode(getWindow().getAttributes());
        }
    }
}
