package com.jalnozo.devtech;

import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract activity that forwards game state to the Flutter UI. Every send method builds an
 * argument map and invokes one method on the "style.com/game" channel, so flutterEngine must be
 * set before any of them runs, or the call throws a NullPointerException.
 */
public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {
    FrameLayout mAndroidUI = null;
    private FlutterEngine flutterEngine;
    /**
     * These hold the previous values used by the change filter in sendPlayerTransform.
     */
    float lastx = 0f;
    float lasty = 0f;
    float lastz = 0f;

    /**
     * Sends a plain integer count of seconds under the key "seconds".
     */
    private void sendTimerSeconds(int seconds) {
        Map<String, Object> args = new HashMap<>();
        args.put("seconds", seconds);

        // A new channel wrapper is created on each call. Naming the same channel over the same
        // messenger reaches the same Dart handler. No result callback is passed, so replies and
        // errors from Dart are discarded. Flutter expects channel calls on the platform's main
        // thread.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setTimerSeconds", args);
    }


    private void sendShowIncomingCall(String number, String location) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        params.put("location", location);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showIncomingCall", params);
    }

    
    private void sendShowConce(String data) {
        Map<String, Object> params = new HashMap<>();
        // Every single quote becomes a double quote, so {'a':'b'} is sent as {"a":"b"}. replaceAll
        // takes a regex, but a single quote has no special meaning in one. A null data throws
        // here, before anything is sent.
        String newstring = data.replaceAll("'", "\"");
        params.put("data", newstring);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowConce", params);
    }
    
    private void sendSafeZoneStatus(boolean inSafeZone) {
        Map<String, Object> params = new HashMap<>();
        params.put("inSafeZone", inSafeZone);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setSafeZoneStatus", params);
    }

    private void sendUberInfo(boolean isDriver, double rating, double earnings, String driverCategory, String categories, boolean inRide, String currentStep) {
        Map<String, Object> args = new HashMap<>();
        args.put("isDriver", isDriver);
        args.put("rating", rating);
        args.put("earnings", earnings);
        // Null and empty strings both arrive on the Dart side as null, so the receiver only has
        // one "absent" case to handle.
        args.put("driverCategory", (driverCategory == null || driverCategory.isEmpty()) ? null : driverCategory);
        // A missing category list is sent as the text of an empty JSON array, not as null.
        args.put("categories", categories != null ? categories : "[]");
        args.put("inRide", inRide);
        args.put("currentStep", (currentStep == null || currentStep.isEmpty()) ? null : currentStep);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setUberInfo", args);
    }

    private void sendUberEarnings(double earnings) {
        Map<String, Object> args = new HashMap<>();
        args.put("earnings", earnings);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setUberEarnings", args);
    }

    private void sendUberStep(String currentStep) {
        Map<String, Object> args = new HashMap<>();
        // This method maps null to an empty string, while sendUberInfo maps an empty step to null.
        // The same field can therefore arrive as "" or as null depending on which method sent it.
        args.put("currentStep", currentStep != null ? currentStep : "");

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setUberStep", args);
    }

    private void sendServiceStatus(boolean value){
        Map<String, Object> args = new HashMap<>();
        args.put("value", value);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setServiceStatus", args);
    }

    private void sendVisibilityHudItem(int itemid, boolean visible) {
        // Item 2 is always hidden, and any other item change hides it again
        if (itemid == 2) {
            visible = false;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("itemid", itemid);
        args.put("visible", visible);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("SetVisibilityHudItem", args);

        // The nested call passes 2, so it takes the branch above, sends a hide for item 2 and does
        // not recurse again. The hide for item 2 always arrives after the message for the
        // requested item.
        if (itemid != 2) {
            sendVisibilityHudItem(2, false);
        }
    }

    /**
     * An empty map is sent rather than null, so the Dart handler always receives a map argument.
     */
    private void sendShowAcceptButton() {
        Map<String, Object> params = new HashMap<>();
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showAcceptButton", params);
    }

    private void sendShowPhoneNotify(int appId, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("message", message);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showPhoneNotify", params);
    }

    private void sendShowContract(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showContract", params);
    }

    private void sendPlayerTransform(float x, float y, float rot, float PlayerRot) {
        // Sent only when both coordinates changed or the rotation differs from lastz
        if (lastx != x && lasty != y || lastz != rot) {
            Map<String, Object> params = new HashMap<>();
            // The float is widened to double before boxing. This keeps its exact value, and x and
            // y go into the map as Double while rot and playerRot stay Float.
            params.put("x", (double) x);
            params.put("y", (double) y);
            params.put("rot", rot);
            params.put("playerRot", PlayerRot);
        
            new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
            .invokeMethod("UpdatePlayerTransform", params);
        }
        
        // The coordinates are stored on every call, whether or not a message went out. So each
        // comparison is against the previous call, not against the last position actually sent.
        lastx = x;
        lasty = y;
    }

    /**
     * All values are sent as given. escapeMs and holdMs are integer millisecond durations.
     */
    private void sendShowFisherJob(float x, float y, float z, float difficulty, int escapeMs, int holdMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("x", x);
        params.put("y", y);
        params.put("z", z);
        params.put("difficulty", difficulty);
        params.put("escapeMs", escapeMs);
        params.put("holdMs", holdMs);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showFisherJob", params);
    }

    private void sendShowHealthInspector(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showHealthInspector", params);
    }

    /**
     * The Dart method name is "Notify", capitalized, unlike most methods on this channel.
     */
    private void sendShowNotify(int type, String Title, String Msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("title", Title);
        params.put("message", Msg);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("Notify", params);
    }

    /**
     * milliseconds is the duration passed straight to the Dart side as an int.
     */
    private void sendShowProgress(String action, int milliseconds, boolean cancelable) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("milliseconds", milliseconds);
        params.put("cancelable", cancelable);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showProgress", params);
    }

    private void sendShowProgress2(String action, boolean cancelable) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("cancelable", false);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showProgress2", params);
    }

    private void sendShowClothingStore() {
        Map<String, Object> params = new HashMap<>();
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showClothingStore", params);
    }

    private void sendShowBarberShop(String catalog) {
        Map<String, Object> params = new HashMap<>();
        params.put("catalog", catalog);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showBarberShop", params);
    }

    /**
     * The raw JSON goes under "data", and both fuel amounts go as Float litre values without
     * validation.
     */
    private void sendShowGasStation(String json, float maxFuelLiters, float currentFuelLiters) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", json);
        params.put("maxLiters", maxFuelLiters);
        params.put("currentLiters", currentFuelLiters);
        
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showGasStation", params);
    }

    /**
     * height is passed through as an integer with no range check.
     */
    private void sendShowElevationButton(int height) {
        Map<String, Object> params = new HashMap<>();
        params.put("height", height);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showElevationButton", params);
    }

    private void sendShowGroup(String common) {
        Map<String, Object> params = new HashMap<>();
        params.put("common", common);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showGroup", params);
    }

    private void sendShowPoliceTablet(int companyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("companyId", companyId);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowPoliceTablet", params);
    }

    private void sendPlayerInfo(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerInfo", params);
    }

    /**
     * Money and coins both use the key "value", but they go to different Dart methods, so the keys
     * do not collide.
     */
    private void sendPlayerMoney(int Money) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", Money);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerMoney", params);
    }

    private void sendRacingRanking(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingRanking", params);
    }

    private void sendRacingQueueInfo(boolean waiting, int pilots, int maxPilots, int entryPrice) {
        Map<String, Object> params = new HashMap<>();
        params.put("waiting", waiting);
        params.put("pilots", pilots);
        params.put("maxPilots", maxPilots);
        params.put("entryPrice", entryPrice);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingQueueInfo", params);
    }

    private void sendRacingRaceFound(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingRaceFound", params);
    }

    private void sendShowRacingHud(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showRacingHud", params);
    }

    private void sendRacingHudStandings(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingHudStandings", params);
    }

    private void sendRacingData(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingData", params);
    }

    private void sendRacingHudProgress(int checkpoint, int maxCheckpoints) {
        Map<String, Object> params = new HashMap<>();
        params.put("lap", checkpoint);
        params.put("checkpoint", maxCheckpoints);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingHudProgress", params);
    }

    private void sendRacingPlayerInfo(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setRacingPlayerInfo", params);
    }

    private void sendMissionTasks(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setMissionTasks", params);
    }

    private void sendMissionRewards(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setMissionRewards", params);
    }

    private void sendPlayerGender(boolean isFemale) {
        Map<String, Object> params = new HashMap<>();
        params.put("isFemale", isFemale);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerGender", params);
    }

    private void sendPlayerWeaponState(int weaponState) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", weaponState);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerWeaponState", params);
    }

    private void sendPlayerServer(String ip) {
        Map<String, Object> params = new HashMap<>();
        params.put("ip", ip);
        // The server tag is looked up at send time and goes with the address in the same message.
        params.put("serverTag", getString("serverTag"));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerServer", params);
    }

    private void sendPlayerCoins(int coins) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", coins);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerCoins", params);
    }

    private void sendTradeRemoteMoney(int money, int coins) {
        Map<String, Object> params = new HashMap<>();
        params.put("money", money);
        params.put("coins", coins);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("SetTradeRemoteMoney", params);
    }

    private void sendShowJob(int uniqJobId, int typeJob) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", uniqJobId);
        params.put("variation", typeJob);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showJob", params);
    }

    /**
     * The id is sent as a string under "value" to the lower-case method "setid".
     */
    private void sendId(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", data);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setid", params);
    }

    private void sendShowNpcInteraction(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showNpcInteraction", params);
    }

    /**
     * entries is passed through as text under "interactions", alongside the screen position and
     * the target player id.
     */
    private void sendShowPlayerInteraction(String entries, float x, float y, int targetPlayerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("interactions", entries);
        params.put("x", x);
        params.put("y", y);
        params.put("targetid", targetPlayerId);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showPlayerInteraction", params);
    }

    /**
     * seconds is sent under the key "timer", and text under "description".
     */
    private void sendShowOffer(String title, String text, int seconds) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("description", text);
        params.put("timer", seconds);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showOffer", params);
    }

    private void sendShowInteractionList(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showInteractionList", params);
    }

    private void sendShowLockpick(int difficulty, int quantity, float distanceMeters) {
        Map<String, Object> params = new HashMap<>();
        params.put("diff", difficulty);
        params.put("qnt", quantity);
        params.put("attempts", distanceMeters);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowLockpick", params);
    }

    /**
     * deathTime is sent under "milliseconds". The key names here differ from the parameter names.
     */
    private void sendShowDeath(String attackerName, String reason, int deathTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("killer", attackerName);
        params.put("weaponKill", reason);
        params.put("milliseconds", deathTime);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showDeath", params);
    }

    /**
     * The two JSON strings are sent as "json1" and "json2", in this order.
     */
    private void sendShowJobPanel(String jobPanelJson, String locationTrackJson) {
        Map<String, Object> params = new HashMap<>();
        params.put("json1", jobPanelJson);
        params.put("json2", locationTrackJson);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowJobPanel", params);
    }

    private void sendShowJobAgency(String json1) {
        Map<String, Object> params = new HashMap<>();
        params.put("json1", json1);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowJobAgency", params);
    }

    /**
     * The transfer data goes under the key "dataTransfers".
     */
    private void sendShowBank(String perfilImg, String pass, int money, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("perfilImg", perfilImg);
        params.put("pass", pass);
        params.put("money", money);
        params.put("dataTransfers", data);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowBank", params);
    }

    private void sendShowGarage(boolean calculateTax, boolean isAdmin) {
        Map<String, Object> params = new HashMap<>();
        params.put("ipvaEnabled", calculateTax);
        params.put("sellEnabled", false);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowGarage", params);
    }

    /**
     * ammoCartridge is sent as "ammo" and ammoMagazine as "ammoinclip".
     */
    private void sendWeaponInfo(int weaponId, int ammoCartridge, int ammoMagazine) {
        Map<String, Object> params = new HashMap<>();
        params.put("weaponid", weaponId);
        params.put("ammo", ammoCartridge);
        params.put("ammoinclip", ammoMagazine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setWeaponInfo", params);
    }

    private void sendShowMissionHud(String missionName) {
        Map<String, Object> params = new HashMap<>();
        params.put("missionName", missionName);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showMissionHud", params);
    }

    private void sendShowMissions(String missionsJson) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", missionsJson);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showMissions", params);
    }

    /**
     * Opens a progress display keyed by zoneId with its starting value. sendMultiProgress updates
     * it later using the same id.
     */
    private void sendShowMultiProgress(int zoneId, String label, int progress) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", zoneId);
        params.put("name", label);
        params.put("initialProgress", progress);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showMultiProgress", params);
    }

    /**
     * zoneId must match the id used in sendShowMultiProgress for the update to reach the same
     * display.
     */
    private void sendMultiProgress(int zoneId, int progress) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", zoneId);
        params.put("progress", progress);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setMultiProgress", params);
    }

    /**
     * team1Percent is sent as a double.
     */
    private void sendWarGroupStatus(int zoneId, double team1Percent, boolean isProgressing, int playerPoints, int enemyPoints) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", zoneId);
        params.put("percent", team1Percent);
        params.put("isProgressing", isProgressing);
        params.put("members", playerPoints);
        params.put("points", enemyPoints);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setWarGroupStatus", params);
    }

    private void sendShowRealEstate(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", data);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showRealEstate", params);
    }

    private void sendPauseState(boolean isPaused) {
        // No channel call is made here. GONE removes the Android overlay from layout while paused,
        // and VISIBLE restores it. mAndroidUI starts as null, so it must be assigned before the
        // first pause-state change.
        mAndroidUI.setVisibility(isPaused ? View.GONE : View.VISIBLE);
    }

    private void sendShowCharacterEditor() {
        Map<String, Object> params = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showCharacterEditor", params);
    }

    private void sendShowCharacterSelect(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("json", data);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showCharacterSelect", params);
    }

    private void sendShowCharacterCreator() {
        Map<String, Object> params = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showCharacterCreator", params);
    }

    private void sendPlayerActionsBlocked(boolean blocked) {
        Map<String, Object> params = new HashMap<>();
        params.put("blocked", blocked);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setPlayerActionsBlocked", params);
    }

    /**
     * Matches the DialogInterface.OnClickListener signature. Any button closes the activity and
     * removes its task from the recents list, so the app does not resume into a state where the
     * native library failed.
     */
    private void onNativeLibraryErrorDismissed(DialogInterface dialog, int which) {
        finishAndRemoveTask();
    }

    /**
     * Channel method names are case-sensitive. "SetPlayerInfo" here and "setPlayerInfo" in
     * sendPlayerInfo reach different handlers.
     */
    private void sendPlayerInfoTablet(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("SetPlayerInfo", params);
    }

    private void sendShowDrivingSchool(String questions) {
        Map<String, Object> params = new HashMap<>();
        params.put("questions", questions);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showDrivingSchool", params);
    }

    private void sendShowDrug(int potId) {
        Map<String, Object> params = new HashMap<>();
        params.put("potId", potId);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showDrug", params);
    }
}
