package com.jalnozo.devtech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import core.PathUtils;
import core.StringFormat;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base activity that forwards game events to the Dart UI. Each send* method builds a MethodChannel
 * on "style.com/game" over the engine's messenger and invokes one method name. The Dart handler
 * must use the same channel name and method names, matched exactly and case-sensitively. Some
 * names start with a capital letter, such as "HideBank" and "LockTradeItems", and must stay that
 * way.
 */
public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {
    /**
     * Every send* method reads this field. Only the audio ones check it for null, so the rest need
     * it set before they are called, or they throw a NullPointerException.
     */
    private FlutterEngine flutterEngine;
    private void sendDeleteWheelInteraction(int interactionId) {
        Map<String, Object> args = new HashMap<>();
        args.put("interactionId", interactionId);
        // invokeMethod is called without a result callback, so any reply or error from Dart is
        // ignored. Flutter requires channel calls on the platform main thread.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("deleteWheelInteraction", args);
    }
    private void sendDeleteZone(int zoneid) {
        Map<String, Object> args = new HashMap<>();
        args.put("zoneid", zoneid);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("deleteZone", args);
    }
    private void sendDepositToBalance(int value) {
        Map<String, Object> args = new HashMap<>();
        args.put("amount", value);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("depositToBalance", args);
    }
    private void sendFinishPhoneCall() {
        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("finishPhoneCall", args);
    }
    private void sendHideAcceptButton() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideAcceptButton", args);
    }
    private void sendHideBank() {
        Map<String, Object> args = new HashMap<>();
        // Methods with no payload still send an empty map, not null. The Dart side receives an
        // empty map here but null from Logged, Registred and audioTrackEnded.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("HideBank", args);
    }
    private void sendHideBarberShop() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideBarberShop", args);
    }
    private void sendHideCharacterSelect(int type) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideCharacterSelect", args);
    }
    private void sendHideClothingStore() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideClothingStore", args);
    }
    private void sendHideConce() {
        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("HideConce", args);
    }
    private void sendHideDeath() {
        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideDeath", args);
    }
    private void sendHideDrivingSchool() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideDrivingSchool", args);
    }
    private void sendHideDrug() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideDrug", args);
    }
    private void sendHideElevationButton() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideElevationButton", args);
    }
    private void sendHideGarage() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("HideGarage", args);
    }
    private void sendHideGasStation() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideGasStation", args);
    }
    private void sendHideGroup() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideGroup", args);
    }
    private void sendHideHealthInspector() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideHealthInspector", args);
    }

    private void sendHideHelp() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideHelp", args);
    }

    private void sendHideJobPanel() {
        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideJobPanel", args);
    }
    private void sendHideListInteraction() {
        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideListInteraction", args);
    }
    private void sendHideLoad() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideLoad", args);
    }
    private void sendHideMissionHud() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideMissionHud", args);
    }

    private void sendHideMissions() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideMissions", args);
    }
    private void sendHideMultiProgress() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideMultiProgress", args);
    }

    private void sendHideNpcInteraction() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideNpcInteraction", args);
    }

    private void sendHidePoliceTablet() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("HidePoliceTablet", args);
    }

    private void sendHideProgress() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideProgress", args);
    }

    private void sendHideProgress2() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideProgress2", args);
    }

    private void sendHideRacingHud(String json) {
        Map<String, Object> args = PathUtils.mapOf("json", json);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideRacingHud", args);
    }

    private void sendHideRg() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideRg", args);
    }

    private void sendHideShop() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideShop", args);
    }

    private void sendHideTask() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideTask", args);
    }
    private void sendHideTimer() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideTimer", args);
    }
    private void sendHideTunning() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideTunning", args);
    }
    /**
     * The Dart side must treat winnerGroupName and resultDurationMs as optional. They are only
     * present when winner is true.
     */
    private void sendHideWar(boolean winner, String winnerGroupName, int resultDurationMs) {

        Map<String, Object> args = new HashMap<>();
        args.put("winner", winner);
        if (winner) {
            args.put("winnerGroupName", winnerGroupName);
            args.put("resultDurationMs", resultDurationMs);
        }
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideWar", args);
    }
    /**
     * Loads numbered PNG frames and applies each to the same textureId in order, one after
     * another. This runs on the calling thread and blocks it for the whole sequence.
     */
    private void sendLoadAndSendGif(int totalFrames, String baseName, String directoryPath, int textureId) {

        // The bound is inclusive, so frames 0 through totalFrames are read. With baseName "f" and
        // totalFrames 9, the files are f0.png to f9.png, 10 in all. Numbers are not zero-padded,
        // so frame 3 is f3.png, not f03.png.
        for (int i = 0; i <= totalFrames; i++) {
            // Cria o caminho completo para o quadro atual
            String fullPath = PathUtils.concat(directoryPath, baseName + i + ".png");
            File file = new File(fullPath);

            // A missing frame is logged and skipped without the pause, so the next frame follows
            // at once.
            if (!file.exists()) {
                Log.e("ImageLoader", "Arquivo de imagem não encontrado: " + fullPath);
                continue;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // BitmapFactory.decodeFile returns null for a file it cannot decode. That frame is
            // skipped.
            if (bitmap == null) {
                Log.e("ImageLoader", "Falha ao decodificar a imagem: " + fullPath);
                continue;
            }

            // A null conversion result skips the frame and also skips the pause below.
            byte[] imageBytes = loadImageAsRGBA(bitmap);
            if (imageBytes != null) {
                applyTextureToObject(imageBytes, bitmap.getWidth(), bitmap.getHeight(), textureId);
                // The bitmap is only recycled after applyTextureToObject has returned, because the
                // width and height are read from it for that call.
                bitmap.recycle();
            } else {
                Log.e("ImageLoader", "Falha ao converter a imagem em byte array: " + fullPath);
                continue;
            }

            // Pausa entre quadros
            try {
                // About 10 ms per applied frame. With 10 good frames the calling thread sleeps
                // about 100 ms in total, on top of decode time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.e("ImageLoader", "Thread interrompida: " + e.getMessage());
                // An interrupt stops the whole sequence. Frames after the current one are never
                // applied.
                break;
            }
        }
    }
    private void sendLockTradeItems(int i) {
        Map<String, Object> args = new HashMap<>();
        args.put("side", i);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("LockTradeItems", args);
    }
    /**
     * Returns the thread unstarted, so the caller must call start(). The name "VoiceControl" shows
     * up in thread dumps. MAX_PRIORITY is only a scheduling hint.
     */
    private static Thread createVoiceThread(Runnable task) {
        Thread thread = new Thread(task, "VoiceControl");
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
    private void sendNotifyJob(String company, String message) {

        Map<String, Object> args = new HashMap<>();
        args.put("company", company);
        args.put("message", message);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("notifyJob", args);
    }
    private void sendOnAudioError(String videoId) {
        // Returns quietly when no engine is attached, so audio callbacks that arrive before setup
        // or after teardown are dropped instead of throwing.
        if (flutterEngine == null) return;

        Map<String, Object> args = PathUtils.mapOf("videoId", videoId);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioError", args);
    }
    private void sendOnAudioReady(String videoId, long positionMs) {
        if (flutterEngine == null) return;

        Map<String, Object> args = PathUtils.mapOf("videoId", videoId);
        // This put requires PathUtils.mapOf to return a mutable map. positionMs is a long, and it
        // reaches Dart as an int.
        args.put("positionMs", positionMs);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioReady", args);
    }
    /**
     * Sends null arguments. The Dart handler must not expect a map here.
     */
    private void sendOnAudioTrackEnded() {
        if (flutterEngine == null) return;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioTrackEnded", null);
    }
    private void sendOnBankResult(boolean success, int op, String message, double balance) {

        Map<String, Object> args = new HashMap<>();
        args.put("success", success);
        args.put("op", op);
        args.put("message", message);
        args.put("balance", balance);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("onBankResult", args);
    }
    private void sendOnBankTransferTarget(String json) {
        Map<String, Object> args = PathUtils.mapOf("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("onBankTransferTarget", args);
    }
    private void onSystemUiVisibilityChange(int i) {
        // Reacts only when bit 4 of the visibility flags is clear. In that case the system bars
        // are hidden again, and the flag is set once more.
        if ((i & 4) == 0){
            hideSystemUI();
        }
    }
    private void sendOnLogged() {

        // Sends null arguments. "Logged" and "Registred" must be spelled exactly as the Dart side
        // expects them.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("Logged", null);
    }

    private void sendOnRegistred() {

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("Registred", null);
    }

    private void sendPaySalaries() {

        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("paySalaries", args);
    }
    private void sendProcessActionResponse(Map map) {
        // The map is passed through as is. Keys and values must be types the standard message
        // codec can encode, or the call throws.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("processActionResponse", map);
    }
    private void sendRemoveInventoryItem(int slotId, boolean notification_enabled) {

        Map<String, Object> args = new HashMap<>();
        args.put("slotid", slotId);
        args.put("notify_enabled", false);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("RemoveInventoryItem", args);
    }
    private void sendRemoveSubMissionHud(int id) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("removeSubMissionHud", args);
    }
    private void sendRemoveTargetInventoryItem(int slotId) {
        Map<String, Object> args = new HashMap<>();
        args.put("slotid", slotId);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("RemoveTargetInventoryItem", args);
    }

    private void sendRemoveTradeRemoteItem(int slot) {
        Map<String, Object> args = new HashMap<>();
        args.put("slot", slot);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("RemoveTradeRemoteItem", args);
    }

    private void sendRemoveUberVehicle(int id) {

        Map<String, Object> args = new HashMap<>();
        args.put("vehicleId", id);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("removeUberVehicle", args);
    }
    private void sendRestartTask() {

        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("restartTask", args);
    }

    private void sendReceiveFrame(Map frameData) {
        // The field is read once into a local, so this call uses a single engine reference.
        FlutterEngine flutterEngine = this.flutterEngine;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("receiveFrame", frameData);
    }
    private void sendSendReconnect() {

        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("sendReconnect", args);
    }
    private void sendSetArenaData(int type, String json) {

        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setArenaData", args);
    }
    private void sendSetBackpackMaxWeight(float weight) {

        Map<String, Object> args = new HashMap<>();
        // The standard codec sends a Java float as a 64-bit double, so weight reaches Dart as a
        // double. The same applies to the x, y and z values and the liters values below.
        args.put("weight", weight);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetBackpackMaxWeight", args);
    }
    private void sendSetBankInfo(String info) {

        Map<String, Object> args = PathUtils.mapOf("json", info);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setBankInfo", args);
    }
    private void sendSetButtonVisibility(int button, boolean visible) {

        Map<String, Object> args = new HashMap<>();
        args.put("id", button);
        args.put("visible", visible);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setButtonVisibility", args);
    }

    private void sendSetCallAccepted(boolean accepted) {

        Map<String, Object> args = new HashMap<>();
        args.put("accepted", accepted);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCallAccepted", args);
    }
    private void sendSetCancelEnable(boolean visible) {

        Map<String, Object> args = new HashMap<>();
        args.put("visible", visible);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCancelEnable", args);
    }
    private void sendSetCategoryMissions(String missions) {

        Map<String, Object> args = PathUtils.mapOf("json", missions);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCategoryMissions", args);
    }

    private void sendSetCheckpoint(int type, float x, float y, float z) {

        Map<String, Object> args = new HashMap<>();
        // The type parameter travels under the key "id", and the Dart side reads it by that key.
        args.put("id", type);
        args.put("x", x);
        args.put("y", y);
        args.put("z", z);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCheckpoint", args);
    }
    private void sendSetClothesCategories(String costumes) {

        Map<String, Object> args = PathUtils.mapOf("json", costumes);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setClothesCategories", args);
    }

    private void sendSetClothesData(String costumesData) {

        Map<String, Object> args = PathUtils.mapOf("json", costumesData);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setClothesData", args);
    }
    private void sendSetConnectionLostVisible(boolean visible, String txt1, String txt2) {

        Map<String, Object> args = new HashMap<>();
        args.put("visible", visible);
        args.put("title", txt1);
        args.put("text", txt2);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setConnectionLostVisible", args);
    }
    private void sendSetDrivingSchoolResult(int corrects) {

        Map<String, Object> args = new HashMap<>();
        args.put("correctAnswers", corrects);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setDrivingSchoolResult", args);
    }
    private void sendSetFlutterVisible(boolean visible) {

        // The payload is a bare boolean, not a map, so the Dart handler must read its arguments as
        // a bool.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setFlutterVisible", visible);
    }

    private void sendSetGasStationFuelLevel(float currentLiters) {

        Map<String, Object> args = new HashMap<>();
        args.put("currentLiters", currentLiters);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setGasStationFuelLevel", args);
    }

    private void sendSetGroupDispatchVisible(boolean b) {

        Map<String, Object> args = new HashMap<>();
        args.put("visible", b);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetGroupDispatchVisible", args);
    }
    private void sendSetInventorySlots(int slots) {

        Map<String, Object> args = new HashMap<>();
        args.put("slots", slots);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetInventorySlots", args);
    }

    private void sendSetItemQuantity(int slotId, int res, boolean notification_enabled) {

        HashMap<String, Object> args = new HashMap<>();
        StringFormat.putInts(slotId, args, "slotid", res, "quantity");
        args.put("notify_enabled", notification_enabled);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setItemQuantity", args);
    }
    private void sendSetJobExp(int value) {

        Map<String, Object> args = new HashMap<>();
        args.put("value", value);

        // The channel method name "SetJobExperience" differs from this Java method's name. Keep
        // the two apart when renaming.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetJobExperience", args);
    }
    private void sendSetMemberRole(int playerid, int param1) {

        Map<String, Object> args = new HashMap<>();
        args.put("playerId", playerid);
        // param1 is sent under the key "roleId". Parameter names here do not match the keys the
        // Dart side reads.
        args.put("roleId", param1);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setMemberRole", args);
    }
}
