package com.jalnozo.devtech;
import app.core.ActivityIntActionRunnable;
import app.core.SmoothingMath;
import app.core.StringFormat;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.wellalin.online.core.audio.AudioMgr;
import com.wellalin.online.core.movie.MovieMgr;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {

    private AudioMgr audioMgr;
    private MovieMgr movieMgr;
    private SurfaceView mSurfaceView = null;
    private FlutterEngine flutterEngine;
    private ImageView blurGame;

    private Bitmap bmp;
    protected static UnsatisfiedLinkError nativeLibraryError;


    // Static accessors that forward to the private bodies of this class.
    public static void callSetFlutterVisible(NvEventQueueActivity activity, boolean visible) {
        activity.setFlutterVisible( visible );
    }
    public static void callShowCharacterEditor(NvEventQueueActivity activity) {
        activity.showCharacterEditor();
    }


    public static void callCloseTrade(NvEventQueueActivity activity) {
        activity.closeTrade();
    }

    public static void callAddActivity(NvEventQueueActivity activity,int type, String text, String limit, String timeText, String colorHex, int timestamp) {
        activity.addActivity(type, text, limit, timeText, colorHex, timestamp);
    }

    public static void callHideNpcInteraction(NvEventQueueActivity activity) {
        activity.hideNpcInteraction();
    }

    public static void callUpdateSpeedometerInfo(NvEventQueueActivity activity,int speed, int secondaryValue, boolean engine, boolean lights, int gas, int statusValue) {
        activity.updateSpeedometerInfo(speed, secondaryValue, engine, lights, gas, statusValue);
    }

    public static void callRemoveTargetInventoryItem(NvEventQueueActivity activity,int itemId) {
        activity.removeTargetInventoryItem(itemId);
    }

    public static void callSetMissionRewards(NvEventQueueActivity activity,String rewards) {
        activity.setMissionRewards(rewards);
    }

    public static void callSetGroupDispatchVisible(NvEventQueueActivity activity, boolean visible) {
        activity.setGroupDispatchVisible( visible );
    }
    /**
     * Created on first use and reused afterwards. synchronized makes concurrent first calls build
     * only one manager. The callbacks forward every audio event to the static dispatchers along
     * with this activity.
     */
    private synchronized AudioMgr getAudioMgr() {
        if (audioMgr == null) {
            audioMgr = new AudioMgr(
                    this,
                    new AudioMgr.Callbacks() {
                        @Override
                        public void onError(String message) {
                            dispatchAudioError(NvEventQueueActivity.this, message);
                        }

                        @Override
                        public void onReady(String filePath, long positionMS) {
                            dispatchAudioReady(
                                    NvEventQueueActivity.this,
                                    filePath,
                                    positionMS
                            );
                        }

                        @Override
                        public void onTrackEnded() {
                            dispatchAudioTrackEnded( NvEventQueueActivity.this );
                        }
                    }
            );
        }
        return audioMgr;
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Avoids repeating the brand when the model already starts with it. For example,
        // manufacturer "Foo" with model "Foo X1" gives "Foo X1". The check is case-sensitive, so
        // model "foo X1" would still be joined.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringFormat.join(manufacturer, model);
        }
    }
    /**
     * Created on first call and reused afterwards.
     */
    private MovieMgr getMovieMgr() {
        if (movieMgr == null) {
            movieMgr = new MovieMgr(this, new ActivityIntActionRunnable(this, 7));
        }
        return movieMgr;
    }
    // Device id: name-based UUID of device name + ANDROID_ID + hardware, without spaces and dashes.
    private String getUID(Context context) {

        // If ANDROID_ID comes back null, string concatenation inserts the text "null" instead of
        // failing, so an id is still produced.
        String device =
                getDeviceName()
                        + Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                )
                        + Build.HARDWARE;

        // Name-based UUIDs are deterministic, so the same device name, ANDROID_ID and hardware
        // string always give the same id. Spaces are stripped first, so inputs that differ only in
        // spaces give the same id. getBytes() uses the platform default charset.
        String uid = UUID.nameUUIDFromBytes(
                device.replace( " ", "" ).getBytes()
        ).toString();

        // Removing the four dashes turns the 36-character canonical form into 32 hex characters.
        uid = uid.replace( "-", "" );

        return uid;
    }


    public static void callShowElevationButton(NvEventQueueActivity activity, int type) {
        activity.showElevationButton( type );
    }
    public static void callHideRg(NvEventQueueActivity activity) {
        activity.hideRg();
    }


    public static void callSetCallAccepted(NvEventQueueActivity activity, boolean visible) {
        activity.setCallAccepted( visible );
    }
    public static void callShowDrug(NvEventQueueActivity activity, int t) {
        activity.showDrug( t );
    }


    /**
     * Feeds a key event to the camera editor. It returns true only when some mapped key reports
     * handled. Null events, unmapped keys and actions other than down, up or multiple give false.
     */
    private boolean handleCameraEditorKeyEvent(KeyEvent event) {
        if (event == null)
            return false;

        final int action = event.getAction();

        // ACTION_MULTIPLE with a character string carries text input rather than one repeated key,
        // so each character is mapped on its own.
        if (action == KeyEvent.ACTION_MULTIPLE) {
            String chars = event.getCharacters();

            if (chars == null || chars.isEmpty())
                return false;

            boolean handled = false;

            // Each character is sent as a press followed by a release.
            for (int i = 0; i < chars.length(); i++) {
                int mapped = mapCameraEditorChar( chars.charAt( i ) );

                // A mapped value of 0 means the character has no camera editor key.
                if (mapped == 0)
                    continue;

                // Only the press result counts toward handled. The release is sent regardless, so
                // no mapped key is left held down.
                handled |= cameraEditorSetKeyState( mapped, true );

                cameraEditorSetKeyState( mapped, false );
            }

            return handled;
        }

        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP)
            return false;

        final int keyCode = event.getKeyCode();

        // Both Alt keys share one camera editor key.
        if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
            // If the Alt state is not accepted, the event falls through to the general key mapping
            // below.
            if (cameraEditorSetKeyState( 14, action == KeyEvent.ACTION_DOWN ))
                return true;
        }

        int mapped = mapCameraEditorKey( keyCode, event );

        // 0 from the mapper means no camera editor key, so the event is left to other handlers.
        if (mapped == 0)
            return false;

        return cameraEditorSetKeyState( mapped, action == KeyEvent.ACTION_DOWN );
    }


    public static void callSetRacingRaceFound(NvEventQueueActivity activity, String raceIdentifier) {
        activity.setRacingRaceFound( raceIdentifier );
    }
    public static void callSetPauseState(NvEventQueueActivity activity, boolean paused) {
        activity.setPauseState( paused );
    }


    public static void callShowClothingStore(NvEventQueueActivity activity) {
        activity.showClothingStore();
    }
    public static void callOnAudioTrackEnded(NvEventQueueActivity activity) {
        activity.onAudioTrackEnded();
    }
    public static void callAddMultiProgressItem(NvEventQueueActivity activity, int id, String name, int initialProgress) {
        activity.addMultiProgressItem( id, name, initialProgress );
    }
    /**
     * True once a native library load failure has been stored in nativeLibraryError.
     */
    public static boolean isNativeLibraryMissing() {
        return nativeLibraryError != null;
    }


    /**
     * Requires mSurfaceView to be set. Both checks matter, because a view can be attached while
     * its surface is not yet created or already destroyed.
     */
    private boolean isSurfaceValid() {
        return mSurfaceView.isAttachedToWindow() &&
                mSurfaceView.getHolder().getSurface().isValid();
    }
    public static void callProcessActionResponse(NvEventQueueActivity activity, HashMap response) {
        activity.processActionResponse( response );
    }
    public static void callHideTimer(NvEventQueueActivity activity) {
        activity.hideTimer();
    }


    public static void callDeleteZone(NvEventQueueActivity activity, int zoneId) {
        activity.deleteZone( zoneId );
    }
    public static void callShowConce(NvEventQueueActivity activity, String url) {
        activity.showConce( url );
    }
    /**
     * Takes seconds before the activity, while showTimer takes text first. Keep both orders in
     * step when changing either signature.
     */
    public static void callShowTimer(int seconds, NvEventQueueActivity activity, String text) {
        activity.showTimer( text, seconds );
    }


    public static void callDeleteWheelCategory(NvEventQueueActivity activity, int categoryId) {
        activity.deleteWheelCategory( categoryId );
    }
    public static void callSetRacingRanking(NvEventQueueActivity activity, String rankingClassification) {
        activity.setRacingRanking( rankingClassification );
    }


    public static void callHideBarberShop(NvEventQueueActivity activity) {
        activity.hideBarberShop();
    }
    public static void callSetInventorySlots(NvEventQueueActivity activity,int numberItems) {
        activity.setInventorySlots( numberItems );
    }


    public static void callAddCharacter(NvEventQueueActivity activity, String jsonCharacterData) {
        activity.addCharacter( jsonCharacterData );
    }
    public static void callHideProgress(NvEventQueueActivity activity) {
        activity.hideProgress();
    }


    public static void callShowWar(NvEventQueueActivity activity, String json) {
        activity.showWar( json );
    }
    public static void callHideTunning(NvEventQueueActivity activity) {
        activity.hideTunning();
    }


    public static void callShowDrivingSchool(NvEventQueueActivity activity, String json) {
        activity.showDrivingSchool( json );
    }
    private void ShowSpawnScreen() {
        Map<String, Object> filas = new HashMap<>();
        // Every Flutter call here uses the channel "style.com/game" and a method name the Dart
        // side must match exactly, including case. "ShowSpawnScreen", "AddInventoryItem" and
        // "CloseTrade" start upper case; most others start lower case. Each call builds a new
        // MethodChannel on the same messenger, which is equivalent because messages are routed by
        // channel name. flutterEngine must be set before any of these methods run. No result
        // callback is passed, so replies and errors from Dart are dropped.
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        // Sends an empty map, so the receiver gets an empty argument map rather than null.
        channel.invokeMethod( "ShowSpawnScreen", filas );
    }

    /**
     * Values travel under the keys "name", "action", "operation" and "receptor". callAddActivity
     * fills them with its text, limit, timeText and colorHex, in that order.
     */
    private void addActivity(int type, String name, String action, String operation, String receptor, int timestamp) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("type", type);
        filas.put("name", name);
        filas.put("action", action);
        filas.put("operation", operation);
        filas.put("receptor", receptor);
        filas.put("timestamp", timestamp);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addActivity", filas );
    }

    private void addBlip(int id, int imageId, String name, float x, float y, int color, int type) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(id, filas, "id", imageId, "imageId");
        filas.put("name", name);
        filas.put("x", x);
        filas.put("y", y);
        filas.put("color", color);
        filas.put("type", type);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addBlip", filas );
    }

    private void addButton(int id, int type, float x, float y, float scale) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(id, filas, "id", type, "type");
        filas.put("x", x);
        filas.put("y", y);
        filas.put("scale", scale);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addButton", filas );
    }

    private void addCharacter(String json) {
        HashMap filas = StringFormat.mapOf("json", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addCharacter", filas );
    }

    /**
     * The map keys are the contract with the Dart side and do not follow the parameter names. name
     * goes out as "title", title as "description", address as "location" and timestamp as
     * "distance".
     */
    private void addGroupDispatch(int id, String name, String title, int type, String address, int timestamp) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("title", name);
        filas.put("description", title);
        filas.put("type", type);
        filas.put("location", address);
        filas.put("distance", timestamp);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddGroupDispatch", filas );
    }

    /**
     * itemStack is sent as "durability", volume as "weight", mass as "quantity" and isLocked as
     * "notify_enabled".
     */
    private void addInventoryItem(int slotId, int itemId, int itemStack, float volume, int mass, boolean isLocked) {
        HashMap filas = new HashMap<>();
        SmoothingMath.putInts(slotId, filas, "slotid", itemId, "itemid");
        filas.put("durability", itemStack);
        filas.put("weight", volume);
        filas.put("quantity", mass);
        filas.put("notify_enabled", isLocked);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddInventoryItem", filas );
    }

    private void addJobLog(String log) {
        HashMap filas = StringFormat.mapOf("log", log);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddJobLog", filas );
    }

    /**
     * abreviaturaClass is sent as "subMissionName" and modula as "completed".
     */
    private void addMissionHud(int id, String abreviaturaClass, boolean modula) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("subMissionName", abreviaturaClass);
        filas.put("completed", modula);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addMissionHud", filas );
    }

    private void addMultiProgressItem(int id, String name, int initialProgress) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("name", name);
        filas.put("initialProgress", initialProgress);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addMultiProgressItem", filas );
    }

    /**
     * description is sent as "salary", coordinateType as "maxMembers" and coordinateRequest as
     * "level".
     */
    private void addRole(int id, String name, int description, int coordinateType, int coordinateRequest) {
        HashMap<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("name", name);
        SmoothingMath.putInts(description, filas, "salary", coordinateType, "maxMembers");
        filas.put("level", coordinateRequest);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addRole", filas );
    }

    private void addTargetInventoryItem(int slotId, int itemId, int durability, float weight, int quantity) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(slotId, filas, "slotid", itemId, "itemid");
        filas.put("durability", durability);
        filas.put("weight", weight);
        filas.put("quantity", quantity);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddTargetInventoryItem", filas );
    }

    /**
     * size1 is sent as "slot", size2 as "itemid" and id as "quantity".
     */
    private void addTradeRemoteItem(int size1, int size2, int id) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(size1, filas, "slot", size2, "itemid");
        filas.put("quantity", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddTradeRemoteItem", filas );
    }

    /**
     * z is sent as "rotation".
     */
    private void addUberVehicle(int vehicleId, float x, float y, float z) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("vehicleId", vehicleId);
        filas.put("x", x);
        filas.put("y", y);
        filas.put("rotation", z);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addUberVehicle", filas );
    }

    /**
     * The keys are fixed names on the Dart side. name goes out as "nome", carData as "categoria",
     * buyDate as "ipva", typeData as "rastreador", fuel as "gasolina" and trunk as "portaMalas".
     */
    private void addVehicleGarage(String id, String name, String carData, String buyDate, int typeData, int motor, int fuel, int trunk) {
        HashMap<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("nome", name);
        filas.put("categoria", carData);
        filas.put("ipva", buyDate);
        filas.put("rastreador", typeData);
        SmoothingMath.putInts(motor, filas, "motor", fuel, "gasolina");
        filas.put("portaMalas", trunk);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddVehicleGarage", filas );
    }

    private void addVehicleTablet(String json) {
        HashMap filas = StringFormat.mapOf("data", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddVehicleTablet", filas );
    }

    /**
     * url is sent as "iconPath", numberPlayers as "participants", power as "percent" and mod as
     * "isProgressing".
     */
    private void addWarGroup(int id, String name, String url, int numberPlayers, double power, boolean mod) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("name", name);
        filas.put("iconPath", url);
        filas.put("participants", numberPlayers);
        filas.put("percent", power);
        filas.put("isProgressing", mod);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addWarGroup", filas );
    }

    /**
     * identity is sent as "killer", modScroll as "victim" and modScrollMax as "killerGroup".
     */
    private void addWarKillFeed(String identity, String modScroll, String modScrollMax, String victimGroup) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("killer", identity);
        filas.put("victim", modScroll);
        filas.put("killerGroup", modScrollMax);
        filas.put("victimGroup", victimGroup);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addWarKillFeed", filas );
    }

    /**
     * milliseconds is passed through unchanged as the length of the colour animation between
     * color1 and color2.
     */
    private void animateZoneColor(int zoneId, int color1, int color2, int milliseconds) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(zoneId, filas, "zoneid", color1, "color1");
        filas.put("color2", color2);
        filas.put("milliseconds", milliseconds);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "animateZoneColor", filas );
    }

    /**
     * Drops the held bitmap reference, clears the image and sets a fully transparent background
     * (ARGB 0). GONE then hides the view so it takes no layout space.
     */
    private void applyGameBlur() {
        bmp = null;
        blurGame.setImageBitmap(null);
        blurGame.setBackgroundColor(0);
        blurGame.setVisibility(View.GONE);
    }

    /**
     * Further entries are added to the map returned by mapOf, so that map must be mutable.
     */
    private void applyHealthHeal(String regionId, float newHealthValue, int itemId, int newQuantity) {
        HashMap filas = StringFormat.mapOf("regionId", regionId);
        filas.put("newHealthValue", newHealthValue);
        filas.put("itemId", itemId);
        filas.put("newQuantity", newQuantity);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "applyHealthHeal", filas );
    }

    /**
     * code goes out as "status", connectionState as "deviceType" and connected as "deviceId".
     */
    private void audioConnected(int code, int connectionState, int connected) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(code, filas, "status", connectionState, "deviceType");
        filas.put("deviceId", connected);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioConnected", filas );
    }

    private void audioDeviceList(String json) {
        HashMap filas = StringFormat.mapOf("json", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioDeviceList", filas );
    }

    /**
     * adv is sent as "price", premium as "expiration" and id as "days".
     */
    private void audioPremium(int inputCode, int adv, int premium, int id) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(inputCode, filas, "active", adv, "price");
        filas.put("expiration", premium);
        filas.put("days", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioPremium", filas );
    }

    private void clearZones() {
        Map<String, Object> filas = new HashMap<>();
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "clearZones", filas );
    }

    private void closeInventory() {
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        // Sends null arguments, unlike clearZones, which sends an empty map.
        channel.invokeMethod( "CloseInventory", null );
    }

    private void closeTrade() {
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "CloseTrade", null );
    }

    /**
     * radius is sent under the key "color".
     */
    private void createAction(int id, float x, float y, String name, int radius) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("x", x);
        filas.put("y", y);
        filas.put("action", name);
        filas.put("color", radius);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createAction", filas );
    }

    private void createMarker(float x, float y) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("x", x);
        filas.put("y", y);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createMarker", filas );
    }

    private void createWaypoint(int id, float x, float y, String name) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("x", x);
        filas.put("y", y);
        filas.put("action", name);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createWaypoint", filas );
    }

    /**
     * id is sent as "icon", itemId as "categoryId" and parentItemId as "parentCategoryId".
     */
    private void createWheelCategory(int id, String fullName, int itemId, int parentItemId) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("icon", id);
        filas.put("name", fullName);
        filas.put("categoryId", itemId);
        filas.put("parentCategoryId", parentItemId);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createWheelCategory", filas );
    }

    /**
     * id is sent as "icon".
     */
    private void createWheelInteraction(int id, String name, int categoryId, int interactionId) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("icon", id);
        filas.put("name", name);
        filas.put("categoryId", categoryId);
        filas.put("interactionId", interactionId);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createWheelInteraction", filas );
    }

    /**
     * Corners are passed through unchanged as minx, miny, maxx and maxy. Nothing here orders them,
     * so callers must pass the smaller corner first. state is sent as "isCircular".
     */
    private void createZone(int zoneId, int color, float x, float y, float x1, float y1, boolean state) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(zoneId, filas, "zoneid", color, "color");
        filas.put("minx", x);
        filas.put("miny", y);
        filas.put("maxx", x1);
        filas.put("maxy", y1);
        filas.put("isCircular", state);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createZone", filas );
    }

    private void deleteAction(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteAction", filas );
    }

    private void deleteBlip(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteBlip", filas );
    }

    private void deleteCharacter(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteCharacter", filas );
    }

    private void deleteMultiProgressItem(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteMultiProgressItem", filas );
    }

    private void deleteWaypoint(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteWaypoint", filas );
    }

    /**
     * The id goes out as "categoryId", the same key createWheelCategory uses for the category.
     */
    private void deleteWheelCategory(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("categoryId", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteWheelCategory", filas );
    }
}
