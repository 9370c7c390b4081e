package com.jalnozo.devtech;
import app.core.AuthManager;
import app.core.EmailIdEncoder;
import app.core.NamedThreadFactory;
import app.core.WeaponAudioManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.wellalin.online.core.audio.AudioMgr;
import com.wellalin.online.core.movie.MovieMgr;
import com.wellalin.online.voice.VoiceRecorder;

import id.sidecity.launcher.R;
import io.flutter.embedding.engine.FlutterEngine;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener
{
    private static final String BASE_FILENAME = "fd137619dc2240398158dcc40388a7fcZrZ5BosgcLzTEIFk-";
    /**
     * Camera key codes run from 0 to 14 with no gaps or repeats, and 0 means no key. A new code
     * must not reuse an existing value.
     */
    private static final int CAM_KEY_ALT_MOD = 14;
    private static final int CAM_KEY_BACKWARD = 2;
    private static final int CAM_KEY_DOWN = 6;
    private static final int CAM_KEY_FORWARD = 1;
    private static final int CAM_KEY_LEFT = 3;
    private static final int CAM_KEY_NONE = 0;
    private static final int CAM_KEY_RIGHT = 4;
    private static final int CAM_KEY_ROT_DOWN = 8;
    private static final int CAM_KEY_ROT_LEFT = 9;
    private static final int CAM_KEY_ROT_RIGHT = 10;
    private static final int CAM_KEY_ROT_UP = 7;
    private static final int CAM_KEY_TOGGLE_CAMERA_REC = 13;
    private static final int CAM_KEY_TOGGLE_GUI = 11;
    private static final int CAM_KEY_TOGGLE_PLAYBACK = 12;
    private static final int CAM_KEY_UP = 5;
    /**
     * Equals EGL's EGL_CONTEXT_CLIENT_VERSION (0x3098). EGL10 does not define it, so it is
     * declared here for use as an attribute key.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
    /**
     * These are bit flags, not counts. ES2 is 0x4 and ES3 is 0x40, so both can be OR'd into one
     * EGL_RENDERABLE_TYPE value, for example 4 | 64 = 68.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 64;
    private static final long EGL_RELEASE_WAIT_MS = 1000L;
    /**
     * Equals EGL's EGL_RENDERABLE_TYPE (0x3040). It is the key under which the ES2 and ES3 bits
     * below go in a config attribute list.
     */
    private static final int EGL_RENDERABLE_TYPE = 12352;
    private static final String FILE_EXTENSION = ".png";
    private static final int FRAME_DELAY_MS = 10;
    private static final String GIF_FOLDER_PATH = "/storage/emulated/0/Android/data/com.vicesidev2/files/gif/";
    private static final int REQUEST_RECORD_AUDIO = 41169;
    private static final String TAG = "ImageLoader";
    private static final int TOTAL_FRAMES = 911;
	protected static UnsatisfiedLinkError nativeLibraryError;
	private AudioMgr audioMgr;
	private ImageView blurGame;
	private Runnable blurRunnable;
	private Bitmap bmp;
	private FlutterEngine flutterEngine;
	private Bitmap frameBmp;
	private Runnable frameRunnable;
	float lastx;
	float lasty;
	float lastz;
	private MovieMgr movieMgr;
	int oldArmour;
	boolean oldBelt;
	int oldEat;
	int oldEngine;
	int oldGas;
	int oldHealth;
	boolean oldLock;
	int oldRpm;
	int oldVelocity;
	int oldWater;
	private VoiceRecorder voiceRecorder;
	private long vsFlutterVisAt;
	private int vsFlutterVisLast;
	private WeaponAudioManager weaponAudioManager;
	protected Handler handler = null;
    /**
     * A counter starting at 0. It is an int, so a long run of increments would wrap to negative.
     */
    private int SwapBufferSkip = 0;
	protected boolean paused = false;
	protected boolean supportPauseResume = true;
	
	protected ClipboardManager mClipboardManager = null;
	/**
	 * 1 equals SensorManager.SENSOR_DELAY_GAME.
	 */
	protected int mSensorDelay = 1;
	protected Display display = null;
	FrameLayout mAndroidUI = null;

	// Dedicated single thread for voice streaming.
	private final ExecutorService voiceExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

	EGL10 egl = null;
	GL11 gl = null;
	/**
	 * Final, so every thread synchronizes on the same monitor for the life of the activity.
	 */
	private final Object eglOwnerLock = new Object();

	// Tracks which thread currently owns this activity's EGL ownership
	private Thread eglOwner = null;

	private boolean ranInit = false;
	protected EGLSurface eglSurface = null;
	protected EGLDisplay eglDisplay = null;
	protected EGLContext eglContext = null;
	protected EGLConfig  eglConfig = null;

	protected SurfaceHolder cachedSurfaceHolder = null;
	private int surfaceWidth  = 0;
	private int surfaceHeight = 0;
	protected boolean ResumeEventDone = false;

	// Optional fixed content size
	private int fixedWidth = 0;
	private int fixedHeight = 0;
	private boolean HasGLExtensions = false;
	private String  glVendor = null;
	private String  glExtensions = null;
	private String  glRenderer = null;
	private String  glVersion = null;
    private boolean viewIsActive = false;
	private SurfaceView mSurfaceView = null;
	
	private AssetManager assetMgr = null;
	
	private int mUseFullscreen = 0;
	
	/**
	 * The default config is RGB565 with a 16-bit depth buffer and no alpha or stencil: 5 + 6 + 5 =
	 * 16 bits per colour pixel.
	 */
	protected int     redSize = 5;
	protected int   greenSize = 6;
	protected int    blueSize = 5;
	protected int   alphaSize = 0;
	protected int stencilSize = 0;
	protected int   depthSize = 16;
	protected boolean trueColor = false;
	protected int[] configAttrs = null;
	protected int[] contextAttrs = null;

	// Handler for UI thread operations
	private final Handler blurHandler = new Handler(Looper.getMainLooper());
	private boolean isBlurring = false;
	/**
	 * A 100 ms interval gives at most 10 blur updates per second.
	 */
	private final int BLUR_INTERVAL = 100;

	private final Handler frameHandler = new Handler(Looper.getMainLooper());
	private boolean isStreaming = false;
	/**
	 * volatile so that a write made through writeCopyInFlight on one thread is seen by a reader on
	 * another thread without a lock.
	 */
	private volatile boolean copyInFlight = false;

	/**
	 * 1000 / 16 = 62.5 frames per second if every post runs on time.
	 */
	private final int FRAME_INTERVAL = 16; // ~60 FPS

	/**
	 * fmod is loaded before fmodstudio because the studio library links against the core one. A
	 * load failure is only printed, so the class still initialises and the error surfaces later,
	 * at the first native call.
	 */
	static
	{
		try {
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	// Static bridges that forward to the instance members of an activity.

	public static void callUberRideAcceptedPassenger(NvEventQueueActivity activity, String data) {
		// A null activity throws NullPointerException here, as it does in every bridge in this
		// class. No bridge checks its activity argument.
		activity.lambdaUberRideAcceptedPassenger(data);
	}

	public static void callShowSpawnScreen(NvEventQueueActivity activity) {
		activity.lambdaShowSpawnScreen();
	}

	public static void callSetPlayerMoney(NvEventQueueActivity activity, int money) {
		activity.lambdaSetPlayerMoney(money);
	}

	/**
	 * Returns 0 until writeSurfaceWidth has been called.
	 */
	public static int readSurfaceWidth(NvEventQueueActivity activity) {
		return activity.surfaceWidth;
	}

	public static void callHideCharacterSelect(NvEventQueueActivity activity, int slot) {
		activity.lambdaHideCharacterSelect(slot);
	}

	public static void callSetRacingHudStandings(NvEventQueueActivity activity, String standings) {
		activity.lambdaSetRacingHudStandings(standings);
	}

	public static void callOnLogged(NvEventQueueActivity activity) {
		activity.lambdaOnLogged();
	}

	public static void callSetRacingHudProgress(NvEventQueueActivity activity, int current, int total) {
		activity.lambdaSetRacingHudProgress(current, total);
	}

	/**
	 * Drops only the reference. The Bitmap is not recycled here, so its pixels are freed only once
	 * nothing else holds it.
	 */
	public static void clearBmp(NvEventQueueActivity activity) {
		activity.bmp = null;
	}

	public static void callShowBarberShop(NvEventQueueActivity activity, String data) {
		activity.lambdaShowBarberShop(data);
	}

	public static void callAddTradeRemoteItem(NvEventQueueActivity activity, int slot, int item, int count) {
		activity.lambdaAddTradeRemoteItem(slot, item, count);
	}

	public static void callShowShop(NvEventQueueActivity activity, String data) {
		activity.lambdaShowShop(data);
	}

	public static void callSystemInitFirst(NvEventQueueActivity activity) {
		activity.lambdaSystemInitFirst();
	}

	public static void writeCopyInFlight(NvEventQueueActivity activity, boolean copyInFlight) {
		activity.copyInFlight = copyInFlight;
	}

	public static void callDeleteCharacter(NvEventQueueActivity activity, int slot) {
		activity.lambdaDeleteCharacter(slot);
	}

	public static void callPaySalaries(NvEventQueueActivity activity) {
		activity.lambdaPaySalaries();
	}

	public static void callSetPlayerWeaponState(NvEventQueueActivity activity, int state) {
		activity.lambdaSetPlayerWeaponState(state);
	}

	public static void callShowTargetInventory(int targetId, NvEventQueueActivity activity, String data) {
		// Argument order differs from this bridge's own: data goes first and targetId last. Keep
		// the swap if either signature changes.
		activity.lambdaShowTargetInventory(data, targetId);
	}

	/**
	 * Same as clearBmp: the reference is dropped and the Bitmap is not recycled.
	 */
	public static void clearFrameBmp(NvEventQueueActivity activity) {
		activity.frameBmp = null;
	}

	public static void callHideAcceptButton(NvEventQueueActivity activity) {
		activity.lambdaHideAcceptButton();
	}

	public static void callSetClothesData(NvEventQueueActivity activity, String data) {
		activity.lambdaSetClothesData(data);
	}

	public static void callDepositToBalance(NvEventQueueActivity activity, int amount) {
		activity.lambdaDepositToBalance(amount);
	}

	/**
	 * Clears only the flag. A blurRunnable already posted to blurHandler stays queued.
	 */
	public static void resetBlurring(NvEventQueueActivity activity) {
		activity.isBlurring = false;
	}

	public static void callHideRacingHud(NvEventQueueActivity activity, String data) {
		activity.lambdaHideRacingHud(data);
	}

	public static void callUpdateHudInfo(NvEventQueueActivity activity, int first, int second, int third, int fourth) {
		activity.lambdaUpdateHudInfo(first, second, third, fourth);
	}

	public static void callHideDrivingSchool(NvEventQueueActivity activity) {
		activity.lambdaHideDrivingSchool();
	}

	public static void callSetBackpackMaxWeight(NvEventQueueActivity activity, float maxWeight) {
		activity.lambdaSetBackpackMaxWeight(maxWeight);
	}

	/**
	 * Clears only the flag. A frameRunnable already posted to frameHandler stays queued.
	 */
	public static void resetStreaming(NvEventQueueActivity activity) {
		activity.isStreaming = false;
	}

	public static void callRemoveUberVehicle(NvEventQueueActivity activity, int vehicleId) {
		activity.lambdaRemoveUberVehicle(vehicleId);
	}

	public static void callOnAudioError(NvEventQueueActivity activity, String message) {
		activity.lambdaOnAudioError(message);
	}

	public static void callSetUberStep(NvEventQueueActivity activity, String step) {
		activity.lambdaSetUberStep(step);
	}

	/**
	 * One-way: this bridge only ever sets ranInit to true.
	 */
	public static void markInitRan(NvEventQueueActivity activity) {
		activity.ranInit = true;
	}

	public static void callCreateWheelInteraction(NvEventQueueActivity activity, int id, String name, int first, int second) {
		activity.lambdaCreateWheelInteraction(id, name, first, second);
	}

	public static void callSendReconnect(NvEventQueueActivity activity) {
		activity.lambdaSendReconnect();
	}

	public static void callShowProgress2(NvEventQueueActivity activity, String text, boolean flag) {
		activity.lambdaShowProgress2(text, flag);
	}

	public static void callOnBankTransferTarget(NvEventQueueActivity activity, String target) {
		activity.lambdaOnBankTransferTarget(target);
	}

	/**
	 * Stored as given, with no range check. Negative or zero heights pass straight through.
	 */
	public static void writeSurfaceHeight(NvEventQueueActivity activity, int surfaceHeight) {
		activity.surfaceHeight = surfaceHeight;
	}

	public static void callShowNotify(int type, NvEventQueueActivity activity, String title, String message) {
		activity.lambdaShowNotify(type, title, message);
	}

	public static void callShowPlayerInteraction(NvEventQueueActivity activity, int playerId, float x, float y, String data) {
		// The target method takes data first and playerId last, unlike this bridge. The two floats
		// keep their order.
		activity.lambdaShowPlayerInteraction(data, x, y, playerId);
	}

	public static void callSetPlayerActionsBlocked(NvEventQueueActivity activity, boolean blocked) {
		activity.lambdaSetPlayerActionsBlocked(blocked);
	}

	public static void callShowMissions(NvEventQueueActivity activity, String data) {
		activity.lambdaShowMissions(data);
	}

	/**
	 * Stored as given, with no range check. readSurfaceWidth returns exactly this value.
	 */
	public static void writeSurfaceWidth(NvEventQueueActivity activity, int surfaceWidth) {
		activity.surfaceWidth = surfaceWidth;
	}

	public static void callShowDeath(int code, NvEventQueueActivity activity, String title, String message) {
		// Reordered: title and message go first and code goes last, while the bridge takes code
		// first.
		activity.lambdaShowDeath(title, message, code);
	}

	public static void callSetVisibilityHudItem(int item, NvEventQueueActivity activity, boolean visible) {
		activity.lambdaSetVisibilityHudItem(item, visible);
	}

	public static void callSystemInitSecond(NvEventQueueActivity activity) {
		activity.lambdaSystemInitSecond();
	}

	/**
	 * Only clears viewIsActive. No other view state is touched.
	 */
	public static void deactivateView(NvEventQueueActivity activity) {
		activity.viewIsActive = false;
	}

	public static void callShowRacingHud(NvEventQueueActivity activity, String data) {
		activity.lambdaShowRacingHud(data);
	}

	public static void callUpdateElevationButton(NvEventQueueActivity activity, int state) {
		activity.lambdaUpdateElevationButton(state);
	}

	public static void callSetMultiProgress(NvEventQueueActivity activity, int id, int progress) {
		activity.lambdaSetMultiProgress(id, progress);
	}

	public static void callHideLoad(NvEventQueueActivity activity) {
		activity.lambdaHideLoad();
	}

	public static boolean checkSurfaceValid(NvEventQueueActivity activity) {
		return activity.isSurfaceValid();
	}

	public static void callShowOffer(int type, NvEventQueueActivity activity, String title, String message) {
		// Reordered like callShowDeath: title, message, then type.
		activity.lambdaShowOffer(title, message, type);
	}

	public static void callDeleteWheelInteraction(NvEventQueueActivity activity, int id) {
		activity.lambdaDeleteWheelInteraction(id);
	}

	public static void callHidePoliceTablet(NvEventQueueActivity activity) {
		activity.lambdaHidePoliceTablet();
	}

	public static void forwardAudioError(NvEventQueueActivity activity, String message) {
		activity.onAudioError(message);
	}

	public static void callSetDrivingSchoolResult(NvEventQueueActivity activity, int result) {
		activity.lambdaSetDrivingSchoolResult(result);
	}

	public static void callOnAudioReady(NvEventQueueActivity activity, String path, long length) {
		activity.lambdaOnAudioReady(path, length);
	}

	public static void callSetMemberRole(NvEventQueueActivity activity, int memberId, int role) {
		activity.lambdaSetMemberRole(memberId, role);
	}

	public static void callSetWeaponInfo(NvEventQueueActivity activity, int weapon, int ammo, int clip) {
		activity.lambdaSetWeaponInfo(weapon, ammo, clip);
	}

	public static void forwardAudioReady(NvEventQueueActivity activity, String path, long length) {
		activity.onAudioReady(path, length);
	}

	public static void callSetPlayerCoins(NvEventQueueActivity activity, int coins) {
		activity.lambdaSetPlayerCoins(coins);
	}

	public static void callHideGasStation(NvEventQueueActivity activity) {
		activity.lambdaHideGasStation();
	}

	public static void forwardAudioTrackEnded(NvEventQueueActivity activity) {
		activity.onAudioTrackEnded();
	}

	public static void callSetPlayerServer(NvEventQueueActivity activity, String server) {
		activity.lambdaSetPlayerServer(server);
	}

	public static void callShowNpcInteraction(NvEventQueueActivity activity, String data) {
		activity.lambdaShowNpcInteraction(data);
	}

	public static void callShowJobPanel(NvEventQueueActivity activity, String title, String data) {
		activity.lambdaShowJobPanel(title, data);
	}

	public static void callShowHealthInspector(NvEventQueueActivity activity, String data) {
		activity.lambdaShowHealthInspector(data);
	}

	public static void forwardFrameToFlutter(NvEventQueueActivity activity, Bitmap bitmap) {
		activity.sendFrameToFlutter(bitmap);
	}

	public static void callSetid(NvEventQueueActivity activity, String id) {
		activity.lambdaSetid(id);
	}

	public static void callShowPoliceTablet(NvEventQueueActivity activity, int mode) {
		activity.lambdaShowPoliceTablet(mode);
	}

	public static void callHideMissions(NvEventQueueActivity activity) {
		activity.lambdaHideMissions();
	}

	public static void forwardBlurFallback(NvEventQueueActivity activity) {
		activity.showBlurFallback();
	}

	public static void callSetMissionTasks(NvEventQueueActivity activity, String tasks) {
		activity.lambdaSetMissionTasks(tasks);
	}

	/**
	 * Delegates to lambdaNewThread. Whether the returned Thread is already started depends on that
	 * method.
	 */
	public static Thread createThread(Runnable runnable) {
		return lambdaNewThread(runnable);
	}

	public static void callHideBank(NvEventQueueActivity activity) {
		activity.lambdaHideBank();
	}

	public static void forwardWaitEglReleased(NvEventQueueActivity activity) {
		activity.waitEglReleased();
	}

	public static void callDeleteBlip(NvEventQueueActivity activity, int id) {
		activity.lambdaDeleteBlip(id);
	}

	public static void callHideGarage(NvEventQueueActivity activity) {
		activity.lambdaHideGarage();
	}

	public static void callDeleteMultiProgressItem(NvEventQueueActivity activity, int id) {
		activity.lambdaDeleteMultiProgressItem(id);
	}

	public static void callUberRideFinalized(NvEventQueueActivity activity) {
		activity.lambdaUberRideFinalized();
	}

	public static void callSetPlayerInfoTablet(NvEventQueueActivity activity, String data) {
		activity.lambdaSetPlayerInfoTablet(data);
	}

	public static void callUnlockCharacterSlot(NvEventQueueActivity activity, int slot) {
		activity.lambdaUnlockCharacterSlot(slot);
	}

	public static void callSetJobExp(NvEventQueueActivity activity, int exp) {
		activity.lambdaSetJobExp(exp);
	}

	public static void callShowCharacterCreator(NvEventQueueActivity activity) {
		activity.lambdaShowCharacterCreator();
	}

	public static void callOnRegistred(NvEventQueueActivity activity) {
		activity.lambdaOnRegistred();
	}

	public static void callHideGroup(NvEventQueueActivity activity) {
		activity.lambdaHideGroup();
	}

	public static void callHideShop(NvEventQueueActivity activity) {
		activity.lambdaHideShop();
	}

	public static void callShowJobAgency(NvEventQueueActivity activity, String data) {
		activity.lambdaShowJobAgency(data);
	}

	public static void callSetTradeRemoteMoney(NvEventQueueActivity activity, int first, int second) {
		activity.lambdaSetTradeRemoteMoney(first, second);
	}

	public static void callCloseInventory(NvEventQueueActivity activity) {
		activity.lambdaCloseInventory();
	}

	public static void callSetRacingPlayerInfo(NvEventQueueActivity activity, String data) {
		activity.lambdaSetRacingPlayerInfo(data);
	}

	public static void callClearZones(NvEventQueueActivity activity) {
		activity.lambdaClearZones();
	}

	public static void callHideDeath(NvEventQueueActivity activity) {
		activity.lambdaHideDeath();
	}

	public static void callLockTradeItems(NvEventQueueActivity activity, int state) {
		activity.lambdaLockTradeItems(state);
	}

	public static void callShowPhoneNotify(int type, NvEventQueueActivity activity, String text) {
		activity.lambdaShowPhoneNotify(type, text);
	}

	public static void callHideTask(NvEventQueueActivity activity) {
		activity.lambdaHideTask();
	}

	public static void callCreateWheelCategory(NvEventQueueActivity activity, int id, String name, int first, int second) {
		activity.lambdaCreateWheelCategory(id, name, first, second);
	}

	public static void callUpdateLoadInfo(NvEventQueueActivity activity, String info) {
		activity.lambdaUpdateLoadInfo(info);
	}

	/**
	 * Raw HashMap: the key and value types are not checked at compile time.
	 */
	public static void callSendFrameToFlutter(NvEventQueueActivity activity, HashMap frame) {
		activity.lambdaSendFrameToFlutter(frame);
	}

	public static void callShowMultiProgress(NvEventQueueActivity activity, int id, String label, int progress) {
		activity.lambdaShowMultiProgress(id, label, progress);
	}

	public static void callSetCategoryMissions(NvEventQueueActivity activity, String data) {
		activity.lambdaSetCategoryMissions(data);
	}

	public static void callHideMissionHud(NvEventQueueActivity activity) {
		activity.lambdaHideMissionHud();
	}

	public static void callDeleteAction(NvEventQueueActivity activity, int id) {
		activity.lambdaDeleteAction(id);
	}

	public static void callShowInteractionList(NvEventQueueActivity activity, String data) {
		activity.lambdaShowInteractionList(data);
	}

	public static void callHideListInteraction(NvEventQueueActivity activity) {
		activity.lambdaHideListInteraction();
	}

	public static void callHideClothingStore(NvEventQueueActivity activity) {
		activity.lambdaHideClothingStore();
	}

	public static void callSetClothesCategories(NvEventQueueActivity activity, String data) {
		activity.lambdaSetClothesCategories(data);
	}

	public static void callShowRealEstate(NvEventQueueActivity activity, String data) {
		activity.lambdaShowRealEstate(data);
	}

	public static void callHideHealthInspector(NvEventQueueActivity activity) {
		activity.lambdaHideHealthInspector();
	}

	public static void callSetCancelEnable(NvEventQueueActivity activity, boolean enabled) {
		activity.lambdaSetCancelEnable(enabled);
	}

	// Hides the player trace label if the layout has one.
	private void applyPlayerTraceId() {
		try {
			// The result is cast to TextView. If the view under this id has another type, the
			// ClassCastException is swallowed and nothing is hidden. Before setContentView,
			// findViewById returns null and the method does nothing.
			View view = (TextView) findViewById(R.id.player_trace_id);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}

	public static void callSetGasStationFuelLevel(NvEventQueueActivity activity, float level) {
		activity.lambdaSetGasStationFuelLevel(level);
	}

	public static void callShowMissionHud(NvEventQueueActivity activity, String data) {
		activity.lambdaShowMissionHud(data);
	}

	public static void callSetBankInfo(NvEventQueueActivity activity, String data) {
		activity.lambdaSetBankInfo(data);
	}

	// Builds "<encoded account and server> - [dd/MM/yyyy]", or an empty string on failure.
	private String buildPlayerTraceId() {
		try {
			AuthManager authManager = AuthManager.getInstance(this);
			// Locale.US keeps the digits and slashes ASCII whatever the device language is. The
			// date uses the default time zone, so the suffix changes at local midnight and differs
			// between calls made on different days.
			return EmailIdEncoder.encode(safeTrace(authManager.preferences.getString("user_email", null)), safeTrace(authManager.preferences.getString("user_server", null))) + " - ["
					+ new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + "]";
		} catch (Exception e) {
			return "";
		}
	}

	public static void callSetCheckpoint(NvEventQueueActivity activity, int id, float x, float y, float z) {
		activity.lambdaSetCheckpoint(id, x, y, z);
	}

	public static void callHideProgress2(NvEventQueueActivity activity) {
		activity.lambdaHideProgress2();
	}

	public static void callShowGroup(NvEventQueueActivity activity, String data) {
		activity.lambdaShowGroup(data);
	}

	public static void callUpdateUberVehiclePos(NvEventQueueActivity activity, int vehicleId, float x, float y, float z) {
		activity.lambdaUpdateUberVehiclePos(vehicleId, x, y, z);
	}

	public static void callAnimateZoneColor(NvEventQueueActivity activity, int zoneId, int first, int second, int third) {
		activity.lambdaAnimateZoneColor(zoneId, first, second, third);
	}

	public static void callSetServiceStatus(NvEventQueueActivity activity, boolean status) {
		activity.lambdaSetServiceStatus(status);
	}

	public static void callSetPlayerGender(NvEventQueueActivity activity, boolean gender) {
		activity.lambdaSetPlayerGender(gender);
	}

	public static void callShowTrade(NvEventQueueActivity activity, String data) {
		activity.lambdaShowTrade(data);
	}

	// Converts dp to pixels for the given context.
	public static int dpToPx(float dp, Context context) {
		// The cast truncates toward zero. For example, 10 dp at density 2.625 is 26.25 px and
		// becomes 26. Values under one pixel become 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void callUpdateAction(NvEventQueueActivity activity, int id, String label, int state) {
		activity.lambdaUpdateAction(id, label, state);
	}
}
