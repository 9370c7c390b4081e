/*
 * Drives Samp activities under Robolectric in an 800x400 landscape configuration. The static
 * MethodChannel.dart hook records every call on the "style.com/game" channel into toDart. start
 * builds an activity, runs the main looper and then clears that log, so each test checks only the
 * calls it causes. reply feeds one MethodCall into the handler registered on the engine, which is
 * read from the private flutterEngine field, and returns what the handler answered. EngineProbe
 * records what the input and texture paths hand to the engine. The @Before/@After pair must
 * bracket every test because the hook and nativeLibraryError are static and would otherwise carry
 * into later tests.
 */
package com.jalnozo.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.wellalin.online.core.Samp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import id.sidecity.launcher.R;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The game screen (its start, engine-to-UI and Flutter-to-Java calls, input, GIF textures) through Samp as the launcher starts it. Dart is played by the
 * Flutter stand-in's host hook; the engine's natives run inert, and EngineProbe records the calls
 * that cross into the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class GameScreenTest {

    /** Samp whose engine entries record what Java hands to the engine. */
    public static class EngineProbe extends Samp {
        /**
         * Ordered log of engine entries. applyTextureToObject locks on it because the GIF test
         * polls its size while textures arrive asynchronously; the other entries run on the test
         * thread.
         */
        final List<String> engine = new ArrayList<>();
        /**
         * While false, cameraEditorSetKeyState records nothing and returns false, so keys fall
         * through to keyEvent. Only theCameraEditorTakesItsKeysFirst sets it to true.
         */
        boolean cameraEditor;

        /**
         * The returned flag tells the caller whether the editor took the key; a true result is
         * what keeps editor keys out of keyEvent in the camera test's expected log.
         */
        @Override
        public boolean cameraEditorSetKeyState(int key, boolean pressed) {
            if (cameraEditor) engine.add("camera " + key + " " + pressed);
            return cameraEditor;
        }

        /**
         * Only the action and key code are logged. For example, a W press with ACTION_DOWN 0 logs
         * "key 0 " followed by KEYCODE_W.
         */
        @Override
        public boolean keyEvent(int action, int keyCode, int unicodeChar, int metaState, KeyEvent event) {
            engine.add("key " + action + " " + keyCode);
            return true;
        }

        /**
         * Only the first pointer's coordinates are logged, so an ACTION_DOWN at (120, 45) on
         * pointer 0 logs "touch 0 0 120,45".
         */
        @Override
        public boolean customMultiTouchEvent(int action, int pointer, int x0, int y0, int x1, int y1, int x2, int y2) {
            engine.add("touch " + action + " " + pointer + " " + x0 + "," + y0);
            return true;
        }

        /**
         * Logs the buffer length rather than its content: a 4x2 frame at 4 bytes per pixel gives
         * 4*2*4 = 32, the value the GIF test expects.
         */
        @Override
        public void applyTextureToObject(byte[] data, int width, int height, int objectId) {
            synchronized (engine) {
                engine.add("texture " + objectId + " " + width + "x" + height + " " + data.length);
            }
        }
    }

    /**
     * Each entry is {method, arguments} for one call sent on the game channel, kept in send order;
     * calls on other channels are not kept.
     */
    private final List<Object[]> toDart = new ArrayList<>();

    @Before
    public void playDart() {
        // The hook keeps only calls on the game channel and returns false for every call,
        // whichever channel it came from.
        MethodChannel.dart = (channel, method, arguments, result) -> {
            if (channel.equals("style.com/game")) toDart.add(new Object[] {method, arguments});
            return false;
        };
    }

    @After
    public void stopDart() {
        // Clearing both statics keeps a recording hook or a simulated native-library failure from
        // affecting the next test in the same JVM.
        MethodChannel.dart = null;
        NvEventQueueActivity.nativeLibraryError = null;
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so engine entries that post their
        // Dart call show up in toDart before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Samp> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume.
        T game = Robolectric.buildActivity(type).setup().get();
        // Idling flushes the startup work the activity posted; clearing toDart afterwards throws
        // away the calls made during startup.
        idle();
        toDart.clear();
        return game;
    }

    private List<String> methods() {
        List<String> names = new ArrayList<>();
        for (Object[] call : toDart) names.add((String) call[0]);
        return names;
    }

    private static FlutterEngine engine(Samp game) {
        try {
            // The field is declared on NvEventQueueActivity, so it must be looked up there rather
            // than on the Samp subclass. It is null when the native library failed to load.
            java.lang.reflect.Field f = NvEventQueueActivity.class.getDeclaredField("flutterEngine");
            f.setAccessible(true);
            return (FlutterEngine) f.get(game);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is wrapped as an AssertionError, so callers fail the test
            // without declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static MethodChannel.MethodCallHandler handler(Samp game) {
        // Returns the handler the activity registered for "style.com/game", or null if it
        // registered none.
        return engine(game).getDartExecutor().handlers.get("style.com/game");
    }

    private Object reply(Samp game, String method, Object arguments) {
        // The one-element array lets the anonymous Result store the answer. It stays null if the
        // handler has not answered by the time the looper has idled.
        Object[] answer = new Object[1];
        handler(game).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override public void success(Object result) { answer[0] = result; }
            // Errors and notImplemented are turned into strings, so a single assertEquals can
            // check any of the three outcomes.
            @Override public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            @Override public void notImplemented() { answer[0] = "notImplemented"; }
        });
        // Idling after the call lets any follow-up Dart calls that the handler posted land in
        // toDart.
        idle();
        return answer[0];
    }

    @Test
    public void gameStartsWithItsLayoutFlutterUiAndHandler() {
        Samp game = start(Samp.class);
        // Samp.activity is a static reference that startup points at the new instance; the test
        // checks identity, not just equality.
        assertTrue(Samp.activity == game);
        assertTrue(game.findViewById(R.id.main_sv) instanceof SurfaceView);
        // The Flutter UI must sit in interfaces_frame; main_sv holds the SurfaceView the engine
        // draws on.
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.interfaces_frame) instanceof FlutterFragment);
        assertNotNull(handler(game));
        // The loading cover fades out once the game screen is set up.
        assertEquals(View.GONE, game.findViewById(R.id.d_main).getVisibility());
        assertFalse(game.isFinishing());
    }

    @Test
    public void trueColorComesFromSettingsJson() throws Exception {
        // The settings file lives under the app's internal files dir at SAMP/settings.json and is
        // read when the activity starts, so each start below sees the file as just rewritten.
        File settings = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SAMP/settings.json");
        settings.getParentFile().mkdirs();
        // A value of 1 at client.settings.true_color turns trueColor on.
        Files.write(settings.toPath(), "{\"client\":{\"settings\":{\"true_color\":1}}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(start(Samp.class).trueColor);
        // A missing key and text that does not parse as JSON both leave trueColor false instead of
        // failing startup.
        Files.write(settings.toPath(), "{\"client\":{}}".getBytes(StandardCharsets.UTF_8));
        assertFalse(start(Samp.class).trueColor);
        Files.write(settings.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        assertFalse(start(Samp.class).trueColor);
    }

    @Test
    public void missingEngineLibraryShowsTheDialogThatCloses() {
        // Setting the static error before start makes the activity skip creating the engine and
        // the surface, as the two null checks show. It shows a dialog instead, and that dialog's
        // positive button finishes the activity.
        NvEventQueueActivity.nativeLibraryError = new UnsatisfiedLinkError("no engine");
        Samp game = start(Samp.class);
        assertEquals(null, engine(game));
        assertEquals(null, game.findViewById(R.id.main_sv));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    /** Each engine entry posts its own call: the kind codes of the runnables lead to the right body. */
    @Test
    public void engineEntriesReachTheirDartMethods() throws Exception {
        Samp game = start(Samp.class);
        // Entries are separated by single spaces, each written as javaName/argCount=dartMethod.
        // The Dart name may differ from the Java one, as in setJobExp/1=SetJobExperience and
        // showNotify/3=Notify.
        String table = "ShowSpawnScreen/0=ShowSpawnScreen addActivity/6=addActivity addBlip/7=addBlip addButton/5=addButton"
                + " addCharacter/1=addCharacter addGroupDispatch/6=AddGroupDispatch addInventoryItem/6=AddInventoryItem"
                + " addJobLog/1=AddJobLog addMissionHud/3=addMissionHud addMultiProgressItem/3=addMultiProgressItem"
                + " addRole/5=addRole addTargetInventoryItem/5=AddTargetInventoryItem addTradeRemoteItem/3=AddTradeRemoteItem"
                + " addUberVehicle/4=addUberVehicle addVehicleGarage/8=AddVehicleGarage addVehicleTablet/1=AddVehicleTablet"
                + " addWarGroup/6=addWarGroup addWarKillFeed/4=addWarKillFeed animateZoneColor/4=animateZoneColor"
                + " applyHealthHeal/4=applyHealthHeal audioConnected/3=audioConnected audioDeviceList/1=audioDeviceList"
                + " audioPremium/4=audioPremium clearZones/0=clearZones closeInventory/0=CloseInventory closeTrade/0=CloseTrade"
                + " createAction/5=createAction createMarker/2=createMarker createWaypoint/4=createWaypoint"
                + " createWheelCategory/4=createWheelCategory createWheelInteraction/4=createWheelInteraction createZone/7=createZone"
                + " deleteAction/1=deleteAction deleteBlip/1=deleteBlip deleteCharacter/1=deleteCharacter"
                + " deleteMultiProgressItem/1=deleteMultiProgressItem deleteWaypoint/1=deleteWaypoint"
                + " deleteWheelCategory/1=deleteWheelCategory deleteWheelInteraction/1=deleteWheelInteraction deleteZone/1=deleteZone"
                + " depositToBalance/1=depositToBalance finishPhoneCall/0=finishPhoneCall hideAcceptButton/0=hideAcceptButton"
                + " hideBank/0=HideBank hideBarberShop/0=hideBarberShop hideCharacterSelect/1=hideCharacterSelect"
                + " hideClothingStore/0=hideClothingStore hideConce/0=HideConce hideDeath/0=hideDeath"
                + " hideDrivingSchool/0=hideDrivingSchool hideDrug/0=hideDrug hideElevationButton/0=hideElevationButton"
                + " hideGarage/0=HideGarage hideGasStation/0=hideGasStation hideGroup/0=hideGroup"
                + " hideHealthInspector/0=hideHealthInspector hideHelp/0=hideHelp hideJobPanel/0=hideJobPanel"
                + " hideListInteraction/0=hideListInteraction hideLoad/0=hideLoad hideMissionHud/0=hideMissionHud"
                + " hideMissions/0=hideMissions hideMultiProgress/0=hideMultiProgress hideNpcInteraction/0=hideNpcInteraction"
                + " hidePoliceTablet/0=HidePoliceTablet hideRacingHud/1=hideRacingHud hideRg/0=hideRg hideShop/0=hideShop"
                + " hideTask/0=hideTask hideTimer/0=hideTimer hideTunning/0=hideTunning hideWar/3=hideWar"
                + " lockTradeItems/1=LockTradeItems notifyJob/2=notifyJob onAudioError/1=audioError onAudioReady/2=audioReady"
                + " onAudioTrackEnded/0=audioTrackEnded onBankResult/4=onBankResult onBankTransferTarget/1=onBankTransferTarget"
                + " onLogged/0=Logged onRegistred/0=Registred paySalaries/0=paySalaries"
                + " processActionResponse/2=processActionResponse removeInventoryItem/2=RemoveInventoryItem"
                + " removeSubMissionHud/1=removeSubMissionHud removeTargetInventoryItem/1=RemoveTargetInventoryItem"
                + " removeTradeRemoteItem/1=RemoveTradeRemoteItem removeUberVehicle/1=removeUberVehicle restartTask/0=restartTask"
                + " sendReconnect/0=sendReconnect setArenaData/2=setArenaData setBackpackMaxWeight/1=SetBackpackMaxWeight"
                + " setBankInfo/1=setBankInfo setButtonVisibility/2=setButtonVisibility setCallAccepted/1=setCallAccepted"
                + " setCancelEnable/1=setCancelEnable setCategoryMissions/1=setCategoryMissions setCheckpoint/4=setCheckpoint"
                + " setClothesCategories/1=setClothesCategories setClothesData/1=setClothesData"
                + " setConnectionLostVisible/3=setConnectionLostVisible setDrivingSchoolResult/1=setDrivingSchoolResult"
                + " setFlutterVisible/1=setFlutterVisible setGasStationFuelLevel/1=setGasStationFuelLevel"
                + " setGroupDispatchVisible/1=SetGroupDispatchVisible setInventorySlots/1=SetInventorySlots"
                + " setItemQuantity/3=setItemQuantity setJobExp/1=SetJobExperience setMemberRole/2=setMemberRole"
                + " setMissionRewards/1=setMissionRewards setMissionTasks/1=setMissionTasks setMultiProgress/2=setMultiProgress"
                + " setPlayerActionsBlocked/1=setPlayerActionsBlocked setPlayerGender/1=setPlayerGender setPlayerInfo/1=setPlayerInfo"
                + " setPlayerInfoTablet/1=SetPlayerInfo setPlayerMoney/1=setPlayerMoney setPlayerCoins/1=setPlayerCoins setPlayerServer/1=setPlayerServer setPlayerTransform/4=UpdatePlayerTransform"
                + " setPlayerWeaponState/1=setPlayerWeaponState setRacingData/1=setRacingData"
                + " setRacingHudProgress/2=setRacingHudProgress setRacingHudStandings/1=setRacingHudStandings"
                + " setRacingPlayerInfo/1=setRacingPlayerInfo setRacingQueueInfo/4=setRacingQueueInfo"
                + " setRacingRaceFound/1=setRacingRaceFound setRacingRanking/1=setRacingRanking setSafeZoneStatus/1=setSafeZoneStatus"
                + " setServiceStatus/1=setServiceStatus setTimerSeconds/1=setTimerSeconds setTradeRemoteMoney/2=SetTradeRemoteMoney"
                + " setUberEarnings/1=setUberEarnings setUberInfo/7=setUberInfo setUberStep/1=setUberStep"
                + " setVisibilityHudItem/2=SetVisibilityHudItem setWarGroupStatus/5=setWarGroupStatus setWeaponInfo/3=setWeaponInfo"
                + " setid/1=setid showAcceptButton/0=showAcceptButton showBank/4=ShowBank showBarberShop/1=showBarberShop"
                + " showCharacterCreator/0=showCharacterCreator showCharacterEditor/0=showCharacterEditor"
                + " showCharacterSelect/1=showCharacterSelect showClothingStore/0=showClothingStore showConce/1=ShowConce"
                + " showContract/1=showContract showDeath/3=showDeath showDrivingSchool/1=showDrivingSchool showDrug/1=showDrug"
                + " showElevationButton/1=showElevationButton showFisherJob/6=showFisherJob showGarage/2=ShowGarage"
                + " showGasStation/3=showGasStation showGroup/1=showGroup showHealthInspector/1=showHealthInspector"
                + " showIncomingCall/2=showIncomingCall showInteractionList/1=showInteractionList showJob/2=showJob"
                + " showJobAgency/1=ShowJobAgency showJobPanel/2=ShowJobPanel showLockpick/3=ShowLockpick"
                + " showMissionHud/1=showMissionHud showMissions/1=showMissions showMultiProgress/3=showMultiProgress"
                + " showNotify/3=Notify showNpcInteraction/1=showNpcInteraction showOffer/3=showOffer"
                + " showPhoneNotify/2=showPhoneNotify showPlayerInteraction/4=showPlayerInteraction"
                + " showPoliceTablet/1=ShowPoliceTablet showRacingHud/1=showRacingHud showRealEstate/1=showRealEstate"
                + " showRg/1=showRg showShop/1=showShop showTargetInventory/2=ShowTargetInventory showTask/1=showTask"
                + " showTimer/2=showTimer showTrade/1=ShowTrade showTunning/1=showTunning showWar/1=showWar"
                + " startDarkTransition/1=StartDarkTransition startPhoneCall/2=startPhoneCall"
                + " uberRideAcceptedPassenger/1=uberRideAcceptedPassenger uberRideCanceled/0=uberRideCanceled"
                + " uberRideFinalized/0=uberRideFinalized uberRideOffer/6=uberRideOffer unlockCharacterSlot/1=unlockCharacterSlot"
                + " updateAction/3=updateAction updateBankBalance/1=updateBankBalance updateElevationButton/1=updateElevationButton"
                + " updateHudInfo/4=UpdateHudInfo updateSpeedometerInfo/6=UpdateSpeedometerInfo"
                + " updateLoadInfo/1=updateLoadInfo updateUberVehiclePos/4=updateUberVehiclePos withdrawFromBalance/1=withdrawFromBalance";
        // Splitting on spaces is only correct because no entry contains a space. For example,
        // "addBlip/7=addBlip" yields name addBlip, count 7 and expected method addBlip.
        for (String entry : table.split(" ")) {
            String name = entry.substring(0, entry.indexOf('/'));
            int count = Integer.parseInt(entry.substring(entry.indexOf('/') + 1, entry.indexOf('=')));
            // Arity selects the overload, so each entry's count must match the parameter count of
            // the Java method being called.
            Method m = entryMethod(name, count);
            Object[] args = new Object[count];
            // Each argument is a sample chosen by parameter type, so every entry can be invoked
            // without knowing what it means.
            for (int i = 0; i < count; i++) args[i] = sample(m.getParameterTypes()[i]);
            // Clearing before each call isolates that entry's Dart calls from the previous
            // entry's.
            toDart.clear();
            m.invoke(game, args);
            // Idling runs the runnable the entry posted. If nothing was sent, the comparison is
            // made against null, and the failure message names the entry.
            idle();
            // The first call is the entry's own (SetVisibilityHudItem follows it with a hide of item 2).
            assertEquals(name, entry.substring(entry.indexOf('=') + 1), methods().isEmpty() ? null : methods().get(0));
        }
    }

    /**
     * Scans only methods declared directly on NvEventQueueActivity and skips static ones and those
     * with the wrong name or arity. A public match replaces an earlier one, so a public method is
     * preferred; with no public match, the first one found is kept. If nothing matches, found
     * stays null and the following line throws, which fails the test on that entry.
     */
    private static Method entryMethod(String name, int count) {
        Method found = null;
        for (Method m : NvEventQueueActivity.class.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != count || Modifier.isStatic(m.getModifiers())) continue;
            if (found == null || Modifier.isPublic(m.getModifiers())) found = m;
        }
        // Makes non-public entries invocable through reflection.
        found.setAccessible(true);
        return found;
    }

    /**
     * Primitive parameters get 1 or true. Every other parameter type gets the string "{'a':1}",
     * which suits both plain text parameters and ones parsed as JSON; a parameter of any other
     * reference type would make invoke throw.
     */
    private static Object sample(Class<?> t) {
        if (t == int.class) return 1;
        if (t == long.class) return 1L;
        if (t == float.class) return 1f;
        if (t == double.class) return 1d;
        if (t == boolean.class) return true;
        return "{'a':1}";
    }

    @Test
    public void engineCallsCarryTheirArguments() {
        Samp game = start(Samp.class);
        // The four calls must each send exactly one Dart call in call order, because the
        // assertions below read toDart by index 0 to 3.
        game.showNotify(2, "Halo", "Selamat datang");
        game.hideBank();
        game.onLogged();
        game.updateHudInfo(80, 50, 70, 60);
        idle();
        // Map equality compares entries, not insertion order, so the boxed types must match what
        // the code sends, here Integer for type and String for the texts.
        Map<String, Object> notify = new HashMap<>();
        notify.put("type", 2);
        notify.put("title", "Halo");
        notify.put("message", "Selamat datang");
        assertEquals(notify, toDart.get(0)[1]);
        // hideBank sends an empty map while onLogged sends null arguments, so Dart receives
        // different shapes for calls that carry no data.
        assertEquals(new HashMap<>(), toDart.get(1)[1]);
        assertEquals(null, toDart.get(2)[1]);
        Map<String, Object> hud = new HashMap<>();
        hud.put("health", 80);
        hud.put("armour", 50);
        hud.put("eat", 70);
        hud.put("water", 60);
        assertEquals(hud, toDart.get(3)[1]);
    }

    /** A move along one axis reaches Dart; a repeat of the same transform does not. */
    @Test
    public void playerTransformIsSentWhenItChanges() {
        Samp game = start(Samp.class);
        // The first transform after start is sent. Changing only x from 10 to 11 sends a second
        // call, and the identical third call is dropped, which gives two calls in total.
        game.setPlayerTransform(10f, 20f, 90f, 0f);
        game.setPlayerTransform(11f, 20f, 90f, 0f);
        game.setPlayerTransform(11f, 20f, 90f, 0f);
        idle();
        assertEquals(List.of("UpdatePlayerTransform", "UpdatePlayerTransform"), methods());
        // x arrives as the Double 11.0, so the float passed in reaches Dart as a double.
        assertEquals(11.0, ((Map<?, ?>) toDart.get(1)[1]).get("x"));
    }

    /** A file found neither under /data nor in the assets reads as empty instead of throwing. */
    @Test
    public void missingFileLoadsEmpty() {
        Samp game = start(Samp.class);
        // An unknown path gives a zero-length array, not null and not an exception.
        assertEquals(0, game.loadFile("no-such-file.bin").length);
    }

    @Test
    public void repeatedFlutterVisibilityIsThrottledForTwoSeconds() {
        Samp game = start(Samp.class);
        // The second identical true falls inside the two-second window and is dropped.
        game.setFlutterVisible(true);
        game.setFlutterVisible(true);
        idle();
        assertEquals(List.of("setFlutterVisible"), methods());
        // A changed value is sent at once, even inside the window; its argument is the bare
        // Boolean, not a map.
        game.setFlutterVisible(false);
        idle();
        assertEquals(Boolean.FALSE, toDart.get(1)[1]);
        // The clocks are moved past the two-second window before the third call, so a repeat of
        // false is sent again and the total reaches 3.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        game.setFlutterVisible(false);
        idle();
        assertEquals(3, methods().size());
    }

    @Test
    public void dartCallsGetTheCodesReplies() {
        Samp game = start(Samp.class);
        Map<String, Object> none = new HashMap<>();
        // The reply echoes the call's arguments as text; the id itself goes to Dart as "setid".
        assertEquals("{}", reply(game, "getUID", none));
        assertEquals("setid", methods().get(0));
        String uid = (String) ((Map<?, ?>) toDart.get(0)[1]).get("value");
        assertTrue(uid, uid.matches("[0-9a-f]{32}"));
        // sendCommand replies with its text argument unchanged.
        assertEquals("/help", reply(game, "sendCommand", "/help"));
        Map<String, Object> blur = new HashMap<>();
        blur.put("apply", true);
        blur.put("intensity", 5);
        // An intensity passed as Integer is answered with the error code CLASS_CAST_EXCEPTION,
        // while a map with neither key is answered with INVALID_ARGUMENT.
        assertEquals("error CLASS_CAST_EXCEPTION", reply(game, "applyGameBlur", blur));
        assertEquals("error INVALID_ARGUMENT", reply(game, "applyGameBlur", new HashMap<>()));
        // Unknown method names get notImplemented rather than an error.
        assertEquals("notImplemented", reply(game, "noSuchCall", null));
        // With no audio started, audioState reports playbackState 1 and playing false.
        Map<?, ?> state = (Map<?, ?>) reply(game, "audioState", null);
        assertEquals(1, state.get("playbackState"));
        assertEquals(false, state.get("playing"));
    }

    @Test
    public void keysAndTouchesReachTheEngine() {
        // cameraEditor stays false here, so every key passes the editor and reaches keyEvent.
        EngineProbe game = start(EngineProbe.class);
        long now = SystemClock.uptimeMillis();
        // KeyEvent arguments in order: downTime, eventTime, action, code, repeat 0, meta 0,
        // deviceId -1, scancode 0, flags 0, keyboard source.
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        View surface = game.findViewById(R.id.main_sv);
        // The touch is dispatched to main_sv itself, so the surface's touch path, not the
        // activity's, forwards it to customMultiTouchEvent.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 45f, 0));
        assertEquals(List.of("key 0 " + KeyEvent.KEYCODE_W, "key 1 " + KeyEvent.KEYCODE_W, "touch 0 0 120,45"), game.engine);
    }

    @Test
    public void theCameraEditorTakesItsKeysFirst() {
        EngineProbe game = start(EngineProbe.class);
        // With the editor on, cameraEditorSetKeyState logs and accepts each key, so keyEvent must
        // never be reached for them.
        game.cameraEditor = true;
        long now = SystemClock.uptimeMillis();
        // Expected mapping in dispatch order: W to 1, DPAD_LEFT to 9, ALT_LEFT to 14 and F8 to 11.
        for (int code : new int[] {KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F8}) {
            game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        }
        // A release of W reaches the editor as key 1 with pressed false.
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        // Keys the editor maps never reach the game; Alt is the editor's modifier key 14.
        assertEquals(List.of("camera 1 true", "camera 9 true", "camera 14 true", "camera 11 true", "camera 1 false"), game.engine);
    }

    @Test
    public void gifFramesBecomeTexturesOfTheObject() throws Exception {
        EngineProbe game = start(EngineProbe.class);
        // Each run gets a fresh temp directory, so no frames are left over from other runs.
        File dir = Files.createTempDirectory("gif").toFile();
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "frame" + i + ".png"))) {
                // Each frame is a blank 4x2 ARGB_8888 bitmap written as PNG; PNG ignores the
                // quality value 100.
                Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Frames 0..3 are read; frame 3 is missing and skipped.
        game.loadAndSendGif("frame", dir.getPath() + "/", 3, 7);
        // Polls for up to 5 s in 50 ms steps until three textures arrive.
        for (int waited = 0; waited < 5000 && game.engine.size() < 3; waited += 50) Thread.sleep(50);
        // The extra 100 ms lets an unexpected fourth texture show up before the exact list
        // comparison.
        Thread.sleep(100);
        assertEquals(List.of("texture 7 4x2 32", "texture 7 4x2 32", "texture 7 4x2 32"), game.engine);
    }
}
