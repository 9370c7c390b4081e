/*
 * Hosts a native game renderer in an Android activity and connects it to a Flutter overlay. It
 * builds an EGL context and window surface on a SurfaceView, forwards touch and key input to
 * native methods, and relays game state to Dart over one method channel. Public entry points post
 * work to the UI thread, where private send and do methods build an argument map and call
 * invokeMethod on a new MethodChannel bound to the cached Flutter engine; onGameMethodCall answers
 * calls coming back from Dart. The EGL display, context, surface and config fields are shared by
 * initEGL, createEGLSurface, makeCurrent, swapBuffers and cleanupEGL, and eglOwner records which
 * thread holds the context so waitEglReleased can wait up to a second for it. onCreate must create
 * and cache the Flutter engine before systemInit, which lays out the views, attaches the Flutter
 * fragment to that cached engine and starts the resume thread.
 */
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
import app.core.ActivityIntActionRunnable;
import app.core.SmoothingMath;
import app.core.StringFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.UUID;
import android.graphics.BitmapFactory;
import android.util.Log;
import app.core.PathUtils;
import java.io.File;
import android.content.DialogInterface;
import app.core.TaskRunnable;
import app.core.ActivityCodeRunnable;
import app.MapEntries;
import app.core.ActivityStringRunnable;
import app.core.PlatformCompat;
import app.MapFactory;
import android.content.Intent;
import android.net.Uri;
import com.wellalin.online.core.preview.PedPreviewBridge;
import com.wellalin.online.gui.manager.CefOverlayManager;
import io.flutter.plugin.common.MethodCall;
import app.core.AudioConnectedTask;
import app.core.BlurParams;
import app.core.FrameSendTask;
import app.core.ActivityStringCodeRunnable;
import app.core.BlurEffect;
import app.core.WarKillFeedTask;
import app.core.ActivityTask;
import app.core.UberVehiclePosRunnable;
import app.core.MissionHudTask;
import app.core.DialogClickListener2;
import app.core.BlurConstants;
import app.core.MultiProgressRunnable;
import app.core.AudioPremiumTask;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.PixelCopy;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import javax.microedition.khronos.opengles.GL10;
import org.json.JSONObject;
import app.core.PlayerInteractionRunnable;
import app.core.ActivityIntCodeRunnable;
import app.core.WheelMenuTask;
import android.content.ClipData;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import com.wellalin.online.gui.manager.VsKeys;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import app.core.ViewAnimatorListener;
import app.core.UiUtils;
import app.core.ActivityNotifyRunnable;
import app.core.ActivityTwoStringRunnable;
import app.core.VolumeTask;
import app.core.PlayerTransformRunnable;
import app.core.FlutterVisibilityRunnable;
import app.core.BankBalanceRunnable;
import app.core.CleanupTask;
import app.core.ActivityIntModeBoolRunnable;
import app.core.JobRunnable;
import app.core.ConnectionLostRunnable;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.wellalin.online.core.ClientOptions;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.ArrayList;
import org.fmod.FMOD;
import app.core.ActivityNotifyOfferRunnable;
import app.core.BankDialogRunnable;
import app.core.FlutterBridgeInitializer;
import app.core.GasStationRunnable;
import app.core.MethodChannelCallHandler;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.ViewParent;
import androidx.fragment.app.FragmentTransaction;
import com.wellalin.online.core.ConnectionDiagnostics;
import com.wellalin.online.core.Storage;
import com.wellalin.online.gui.dialogs.Dialog;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;

public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener
{
    /**
     * Prefix of the frame image names that startGifAnimation passes to loadAndSendGif; each file
     * name is this prefix, a frame index and FILE_EXTENSION.
     */
    private static final String BASE_FILENAME = "fd137619dc2240398158dcc40388a7fcZrZ5BosgcLzTEIFk-";
    /**
     * Camera editor key codes for cameraEditorSetKeyState. mapCameraEditorKey and
     * mapCameraEditorChar return the same values as plain literals, for example 3 for CAM_KEY_LEFT
     * and 14 for CAM_KEY_ALT_MOD, and 0 (CAM_KEY_NONE) means the key is not bound.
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
    private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 64;
    private static final long EGL_RELEASE_WAIT_MS = 1000L;
    private static final int EGL_RENDERABLE_TYPE = 12352;
    private static final String FILE_EXTENSION = ".png";
    /**
     * Pause after each frame that sendLoadAndSendGif applies; with TOTAL_FRAMES + 1 = 912 frames,
     * the sleeps alone add up to about 9.1 seconds.
     */
    private static final int FRAME_DELAY_MS = 10;
    /**
     * Directory that startGifAnimation searches for the numbered frame images.
     */
    private static final String GIF_FOLDER_PATH = "/storage/emulated/0/Android/data/com.vicesidev2/files/gif/";
    /**
     * Request code for the microphone permission; onCreate passes the same value, 41169, as a
     * literal.
     */
    private static final int REQUEST_RECORD_AUDIO = 41169;
    /**
     * Log tag for the frame loading and RGBA conversion messages.
     */
    private static final String TAG = "ImageLoader";
    /**
     * Highest frame index. The loop in sendLoadAndSendGif runs from 0 through this value
     * inclusive, so it tries 912 files.
     */
    private static final int TOTAL_FRAMES = 911;
	/**
	 * When non-null, onCreate only shows the incompatibility dialog, and onDestroy, onPause and
	 * onResume skip all game, audio and Flutter work.
	 */
	protected static UnsatisfiedLinkError nativeLibraryError;
	private AudioMgr audioMgr;
	/**
	 * Overlay image created in systemInit. The first applyGameBlur call adds it to the ui_layout
	 * frame, and it then shows the blurred copy of the game surface.
	 */
	private ImageView blurGame;
	/**
	 * Self-reposting capture loop built by applyGameBlur. It is kept so that disabling the blur
	 * can remove it from blurHandler.
	 */
	private Runnable blurRunnable;
	/**
	 * Half-size capture target for the blur. applyGameBlur() without arguments and clearBmp drop
	 * the reference; the loop stops requesting copies once it is null.
	 */
	private Bitmap bmp;
	private FlutterEngine flutterEngine;
	/**
	 * Half-size capture target for streamGameFrames. The copy callback compares against this
	 * field, so a frame copied into a replaced bitmap is never forwarded.
	 */
	private Bitmap frameBmp;
	private Runnable frameRunnable;
	/**
	 * Arguments of the previous sendPlayerTransform call, used to skip sending a transform that
	 * has not changed.
	 */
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
	/**
	 * Created in systemInit, initialised in onLogged, and stopped and released field by field in
	 * onDestroy.
	 */
	private VoiceRecorder voiceRecorder;
	/**
	 * Throttle state for setFlutterVisible: the uptime of the last accepted call and its state,
	 * which is 2 for visible, 1 for hidden and 0 before any call.
	 */
	private long vsFlutterVisAt;
	private int vsFlutterVisLast;
	private WeaponAudioManager weaponAudioManager;
	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the looper of the
	 * thread that runs onCreate.
	 */
	protected Handler handler = null;
    /**
     * Number of upcoming swapBuffers calls to skip. InitEGLAndGLES2 sets it to 1, so the first
     * swap after init returns true without presenting anything.
     */
    private int SwapBufferSkip = 0;
	protected boolean paused = false;
	/**
	 * When true, onCreate calls the native init(false) before systemInit sets up the views.
	 */
	protected boolean supportPauseResume = true;
	
	/**
	 * Fetched in onCreate; getClipboardText reads its primary clip.
	 */
	protected ClipboardManager mClipboardManager = null;
	protected int mSensorDelay = 1;
	/**
	 * Default display fetched in onCreate; getOrientation reads it.
	 */
	protected Display display = null;
	/**
	 * The ui_layout frame. sendPauseState hides it while the game is paused, and setPauseState
	 * looks it up first if it is still null.
	 */
	FrameLayout mAndroidUI = null;

	// Dedicated single thread for voice streaming.
	private final ExecutorService voiceExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

	/**
	 * Set by initEGL. gl comes from the created context and is read by GetGLExtensions.
	 */
	EGL10 egl = null;
	GL11 gl = null;
	/**
	 * Guards eglOwner. waitEglReleased waits on this monitor and releaseEglOwner notifies it.
	 */
	private final Object eglOwnerLock = new Object();

	// Tracks which thread currently owns this activity's EGL ownership
	private Thread eglOwner = null;

	/**
	 * Set through markInitRan and cleared by cleanupEGL.
	 */
	private boolean ranInit = false;
	/**
	 * EGL state shared by initEGL, createEGLSurface, makeCurrent, swapBuffers, destroyEGLSurface
	 * and cleanupEGL; cleanupEGL puts all four back to null.
	 */
	protected EGLSurface eglSurface = null;
	protected EGLDisplay eglDisplay = null;
	protected EGLContext eglContext = null;
	protected EGLConfig  eglConfig = null;

	/**
	 * InitEGLAndGLES2 refuses to run while this is null, the DoResumeEvent thread polls until it
	 * is set, and cleanupEGL clears it.
	 */
	protected SurfaceHolder cachedSurfaceHolder = null;
	/**
	 * Size of the current EGL window surface as queried in createEGLSurface; cleanupEGL resets
	 * both values to 0.
	 */
	private int surfaceWidth  = 0;
	private int surfaceHeight = 0;
	/**
	 * Set by the DoResumeEvent thread once the native resumeEvent has returned.
	 */
	protected boolean ResumeEventDone = false;

	// Optional fixed content size
	private int fixedWidth = 0;
	/**
	 * Stored by setFixedSize and read back through getFixedWidth and getFixedHeight.
	 */
	private int fixedHeight = 0;
	/**
	 * Becomes true once GetGLExtensions reads a non-null vendor. Until then, every makeCurrent
	 * reads and prints the GL strings again.
	 */
	private boolean HasGLExtensions = false;
	private String  glVendor = null;
	private String  glExtensions = null;
	private String  glRenderer = null;
	private String  glVersion = null;
    /**
     * InitEGLAndGLES2 creates a window surface only while this is false and then sets it.
     * deactivateView clears it, so the next init builds a fresh surface.
     */
    private boolean viewIsActive = false;
	/**
	 * The main_sv surface the game renders into; blur and frame streaming copy pixels from it.
	 */
	private SurfaceView mSurfaceView = null;
	
	/**
	 * Passed to the native jniNvAPKInit in onCreate.
	 */
	private AssetManager assetMgr = null;
	
	/**
	 * processCutout enables cutout mode only when this is 1 and the API level is 28 or higher.
	 */
	private int mUseFullscreen = 0;
	
	/**
	 * Sizes requested from EGL. The defaults ask for 5-6-5 colour with a 16-bit depth buffer;
	 * initEGL raises the colour sizes to 8-8-8 when trueColor is set.
	 */
	protected int     redSize = 5;
	protected int   greenSize = 6;
	protected int    blueSize = 5;
	protected int   alphaSize = 0;
	protected int stencilSize = 0;
	protected int   depthSize = 16;
	/**
	 * Read from settings.json in systemInit; it changes both the surface format and the colour
	 * sizes initEGL requests.
	 */
	protected boolean trueColor = false;
	/**
	 * Attribute list passed to eglChooseConfig. initEGL appends to whatever this already holds, so
	 * callers set it to null before a retry with other settings.
	 */
	protected int[] configAttrs = null;
	protected int[] contextAttrs = null;

	// Handler for UI thread operations
	private final Handler blurHandler = new Handler(Looper.getMainLooper());
	/**
	 * True while the blur capture loop runs. Each posted step and each copy callback checks it
	 * again, so clearing it stops the loop at the next step.
	 */
	private boolean isBlurring = false;
	/**
	 * Milliseconds between blur captures. The runnable reposts itself with 100 after each copy
	 * finishes, so the real period is 100 ms plus the copy time.
	 */
	private final int BLUR_INTERVAL = 100;

	/**
	 * Main-looper handler that runs the frame streaming loop and receives its PixelCopy results.
	 */
	private final Handler frameHandler = new Handler(Looper.getMainLooper());
	/**
	 * True while streamGameFrames is active; the loop and its copy callback stop as soon as it is
	 * cleared.
	 */
	private boolean isStreaming = false;
	/**
	 * Set while a PixelCopy request is pending, so the 16 ms loop never starts a second copy into
	 * the same bitmap. It is volatile because callbacks and static setters write it.
	 */
	private volatile boolean copyInFlight = false;

	/**
	 * The streaming loop reposts itself after 16 ms; 1000 / 16 gives at most about 62 attempts per
	 * second, fewer when a copy is still in flight.
	 */
	private final int FRAME_INTERVAL = 16; // ~60 FPS

	/**
	 * Loads the FMOD libraries when the class is initialised. A missing library is only printed
	 * here, so class loading continues without it.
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
		activity.doUberRideAcceptedPassenger(data);
	}

	public static void callShowSpawnScreen(NvEventQueueActivity activity) {
		activity.doShowSpawnScreen();
	}

	public static void callSetPlayerMoney(NvEventQueueActivity activity, int money) {
		activity.sendPlayerMoney(money);
	}

	/**
	 * Width last queried in createEGLSurface; 0 before any surface exists and after cleanupEGL.
	 */
	public static int readSurfaceWidth(NvEventQueueActivity activity) {
		return activity.surfaceWidth;
	}

	public static void callHideCharacterSelect(NvEventQueueActivity activity, int slot) {
		activity.sendHideCharacterSelect(slot);
	}

	public static void callSetRacingHudStandings(NvEventQueueActivity activity, String standings) {
		activity.sendRacingHudStandings(standings);
	}

	public static void callOnLogged(NvEventQueueActivity activity) {
		activity.sendOnLogged();
	}

	public static void callSetRacingHudProgress(NvEventQueueActivity activity, int current, int total) {
		activity.sendRacingHudProgress(current, total);
	}

	/**
	 * Drops the blur bitmap reference without recycling it. A later blur step sees null and
	 * requests no copy.
	 */
	public static void clearBmp(NvEventQueueActivity activity) {
		activity.bmp = null;
	}

	public static void callShowBarberShop(NvEventQueueActivity activity, String data) {
		activity.sendShowBarberShop(data);
	}

	public static void callAddTradeRemoteItem(NvEventQueueActivity activity, int slot, int item, int count) {
		activity.doAddTradeRemoteItem(slot, item, count);
	}

	public static void callShowShop(NvEventQueueActivity activity, String data) {
		activity.doShowShop(data);
	}

	/**
	 * Used by the streaming loop and its PixelCopy callback to claim and release the single
	 * pending copy.
	 */
	public static void writeCopyInFlight(NvEventQueueActivity activity, boolean copyInFlight) {
		activity.copyInFlight = copyInFlight;
	}

	public static void callDeleteCharacter(NvEventQueueActivity activity, int slot) {
		activity.doDeleteCharacter(slot);
	}

	public static void callPaySalaries(NvEventQueueActivity activity) {
		activity.sendPaySalaries();
	}

	public static void callSetPlayerWeaponState(NvEventQueueActivity activity, int state) {
		activity.sendPlayerWeaponState(state);
	}

	/**
	 * Parameter order changes here: the data string goes first to doShowTargetInventory, which
	 * sends it as "name" and the target id as "weight".
	 */
	public static void callShowTargetInventory(int targetId, NvEventQueueActivity activity, String data) {
		activity.doShowTargetInventory(data, targetId);
	}

	public static void clearFrameBmp(NvEventQueueActivity activity) {
		activity.frameBmp = null;
	}

	public static void callHideAcceptButton(NvEventQueueActivity activity) {
		activity.sendHideAcceptButton();
	}

	public static void callSetClothesData(NvEventQueueActivity activity, String data) {
		activity.sendSetClothesData(data);
	}

	public static void callDepositToBalance(NvEventQueueActivity activity, int amount) {
		activity.sendDepositToBalance(amount);
	}

	/**
	 * Clearing the flag makes the blur runnable and its copy callback stop reposting. A step that
	 * is already posted still runs, but it returns at once.
	 */
	public static void resetBlurring(NvEventQueueActivity activity) {
		activity.isBlurring = false;
	}

	public static void callHideRacingHud(NvEventQueueActivity activity, String data) {
		activity.sendHideRacingHud(data);
	}

	/**
	 * The four ints reach doUpdateHudInfo as health, armour, eat and water, in that order.
	 */
	public static void callUpdateHudInfo(NvEventQueueActivity activity, int first, int second, int third, int fourth) {
		activity.doUpdateHudInfo(first, second, third, fourth);
	}

	public static void callHideDrivingSchool(NvEventQueueActivity activity) {
		activity.sendHideDrivingSchool();
	}

	public static void callSetBackpackMaxWeight(NvEventQueueActivity activity, float maxWeight) {
		activity.sendSetBackpackMaxWeight(maxWeight);
	}

	/**
	 * Only clears the flag. The streaming runnable returns on its next run, while frameBmp and any
	 * posted callback are left in place.
	 */
	public static void resetStreaming(NvEventQueueActivity activity) {
		activity.isStreaming = false;
	}

	public static void callRemoveUberVehicle(NvEventQueueActivity activity, int vehicleId) {
		activity.sendRemoveUberVehicle(vehicleId);
	}

	public static void callOnAudioError(NvEventQueueActivity activity, String message) {
		activity.sendOnAudioError(message);
	}

	public static void callSetUberStep(NvEventQueueActivity activity, String step) {
		activity.sendUberStep(step);
	}

	/**
	 * Sets ranInit directly; cleanupEGL is the only code shown that clears it.
	 */
	public static void markInitRan(NvEventQueueActivity activity) {
		activity.ranInit = true;
	}

	/**
	 * doCreateWheelInteraction sends id as "icon" and the two ints as categoryId and
	 * interactionId.
	 */
	public static void callCreateWheelInteraction(NvEventQueueActivity activity, int id, String name, int first, int second) {
		activity.doCreateWheelInteraction(id, name, first, second);
	}

	public static void callSendReconnect(NvEventQueueActivity activity) {
		activity.sendSendReconnect();
	}

	public static void callShowProgress2(NvEventQueueActivity activity, String text, boolean flag) {
		activity.sendShowProgress2(text, flag);
	}

	public static void callOnBankTransferTarget(NvEventQueueActivity activity, String target) {
		activity.sendOnBankTransferTarget(target);
	}

	/**
	 * Overwrites the height that createEGLSurface would otherwise report.
	 */
	public static void writeSurfaceHeight(NvEventQueueActivity activity, int surfaceHeight) {
		activity.surfaceHeight = surfaceHeight;
	}

	public static void callShowNotify(int type, NvEventQueueActivity activity, String title, String message) {
		activity.sendShowNotify(type, title, message);
	}

	/**
	 * Reordered for sendShowPlayerInteraction(data, x, y, playerId), which sends the id as
	 * "targetid" and the data as "interactions".
	 */
	public static void callShowPlayerInteraction(NvEventQueueActivity activity, int playerId, float x, float y, String data) {
		activity.sendShowPlayerInteraction(data, x, y, playerId);
	}

	public static void callSetPlayerActionsBlocked(NvEventQueueActivity activity, boolean blocked) {
		activity.sendPlayerActionsBlocked(blocked);
	}

	public static void callShowMissions(NvEventQueueActivity activity, String data) {
		activity.sendShowMissions(data);
	}

	public static void writeSurfaceWidth(NvEventQueueActivity activity, int surfaceWidth) {
		activity.surfaceWidth = surfaceWidth;
	}

	/**
	 * title and message go out as "killer" and "weaponKill", and code goes out as "milliseconds".
	 */
	public static void callShowDeath(int code, NvEventQueueActivity activity, String title, String message) {
		activity.sendShowDeath(title, message, code);
	}

	/**
	 * Any item other than 2 produces a second message that hides item 2; see
	 * sendVisibilityHudItem.
	 */
	public static void callSetVisibilityHudItem(int item, NvEventQueueActivity activity, boolean visible) {
		activity.sendVisibilityHudItem(item, visible);
	}

	/**
	 * With viewIsActive false, the next InitEGLAndGLES2 creates a new window surface, even if the
	 * context already exists.
	 */
	public static void deactivateView(NvEventQueueActivity activity) {
		activity.viewIsActive = false;
	}

	public static void callShowRacingHud(NvEventQueueActivity activity, String data) {
		activity.sendShowRacingHud(data);
	}

	public static void callUpdateElevationButton(NvEventQueueActivity activity, int state) {
		activity.doUpdateElevationButton(state);
	}

	public static void callSetMultiProgress(NvEventQueueActivity activity, int id, int progress) {
		activity.sendMultiProgress(id, progress);
	}

	public static void callHideLoad(NvEventQueueActivity activity) {
		activity.sendHideLoad();
	}

	/**
	 * Exposes isSurfaceValid so the frame streaming runnable can check the surface before each
	 * copy.
	 */
	public static boolean checkSurfaceValid(NvEventQueueActivity activity) {
		return activity.isSurfaceValid();
	}

	/**
	 * type is sent as "timer", next to title and description.
	 */
	public static void callShowOffer(int type, NvEventQueueActivity activity, String title, String message) {
		activity.sendShowOffer(title, message, type);
	}

	public static void callDeleteWheelInteraction(NvEventQueueActivity activity, int id) {
		activity.sendDeleteWheelInteraction(id);
	}

	public static void callHidePoliceTablet(NvEventQueueActivity activity) {
		activity.sendHidePoliceTablet();
	}

	/**
	 * AudioMgr callbacks arrive through these forwarders; onAudioError, onAudioReady and
	 * onAudioTrackEnded then post the work to the UI thread.
	 */
	public static void forwardAudioError(NvEventQueueActivity activity, String message) {
		activity.onAudioError(message);
	}

	public static void callSetDrivingSchoolResult(NvEventQueueActivity activity, int result) {
		activity.sendSetDrivingSchoolResult(result);
	}

	public static void callOnAudioReady(NvEventQueueActivity activity, String path, long length) {
		activity.sendOnAudioReady(path, length);
	}

	public static void callSetMemberRole(NvEventQueueActivity activity, int memberId, int role) {
		activity.sendSetMemberRole(memberId, role);
	}

	public static void callSetWeaponInfo(NvEventQueueActivity activity, int weapon, int ammo, int clip) {
		activity.sendWeaponInfo(weapon, ammo, clip);
	}

	public static void forwardAudioReady(NvEventQueueActivity activity, String path, long length) {
		activity.onAudioReady(path, length);
	}

	public static void callSetPlayerCoins(NvEventQueueActivity activity, int coins) {
		activity.sendPlayerCoins(coins);
	}

	public static void callHideGasStation(NvEventQueueActivity activity) {
		activity.sendHideGasStation();
	}

	public static void forwardAudioTrackEnded(NvEventQueueActivity activity) {
		activity.onAudioTrackEnded();
	}

	public static void callSetPlayerServer(NvEventQueueActivity activity, String server) {
		activity.sendPlayerServer(server);
	}

	public static void callShowNpcInteraction(NvEventQueueActivity activity, String data) {
		activity.sendShowNpcInteraction(data);
	}

	public static void callShowJobPanel(NvEventQueueActivity activity, String title, String data) {
		activity.sendShowJobPanel(title, data);
	}

	public static void callShowHealthInspector(NvEventQueueActivity activity, String data) {
		activity.sendShowHealthInspector(data);
	}

	/**
	 * Called from the PixelCopy callback on the main looper, so the JPEG encoding in
	 * sendFrameToFlutter also runs on that thread.
	 */
	public static void forwardFrameToFlutter(NvEventQueueActivity activity, Bitmap bitmap) {
		activity.sendFrameToFlutter(bitmap);
	}

	public static void callSetid(NvEventQueueActivity activity, String id) {
		activity.sendId(id);
	}

	public static void callShowPoliceTablet(NvEventQueueActivity activity, int mode) {
		activity.sendShowPoliceTablet(mode);
	}

	public static void callHideMissions(NvEventQueueActivity activity) {
		activity.sendHideMissions();
	}

	/**
	 * Shows the translucent black tint in place of a blurred image.
	 */
	public static void forwardBlurFallback(NvEventQueueActivity activity) {
		activity.showBlurFallback();
	}

	public static void callSetMissionTasks(NvEventQueueActivity activity, String tasks) {
		activity.sendMissionTasks(tasks);
	}

	/**
	 * Builds, but does not start, a maximum-priority thread named VoiceControl.
	 */
	public static Thread createThread(Runnable runnable) {
		return createVoiceThread(runnable);
	}

	public static void callHideBank(NvEventQueueActivity activity) {
		activity.sendHideBank();
	}

	/**
	 * Blocks the caller for at most one second while another thread still holds the EGL context.
	 */
	public static void forwardWaitEglReleased(NvEventQueueActivity activity) {
		activity.waitEglReleased();
	}

	public static void callDeleteBlip(NvEventQueueActivity activity, int id) {
		activity.doDeleteBlip(id);
	}

	public static void callHideGarage(NvEventQueueActivity activity) {
		activity.sendHideGarage();
	}

	public static void callDeleteMultiProgressItem(NvEventQueueActivity activity, int id) {
		activity.doDeleteMultiProgressItem(id);
	}

	public static void callUberRideFinalized(NvEventQueueActivity activity) {
		activity.doUberRideFinalized();
	}

	public static void callSetPlayerInfoTablet(NvEventQueueActivity activity, String data) {
		activity.sendPlayerInfoTablet(data);
	}

	public static void callUnlockCharacterSlot(NvEventQueueActivity activity, int slot) {
		activity.doUnlockCharacterSlot(slot);
	}

	public static void callSetJobExp(NvEventQueueActivity activity, int exp) {
		activity.sendSetJobExp(exp);
	}

	public static void callShowCharacterCreator(NvEventQueueActivity activity) {
		activity.sendShowCharacterCreator();
	}

	public static void callOnRegistred(NvEventQueueActivity activity) {
		activity.sendOnRegistred();
	}

	public static void callHideGroup(NvEventQueueActivity activity) {
		activity.sendHideGroup();
	}

	public static void callHideShop(NvEventQueueActivity activity) {
		activity.sendHideShop();
	}

	public static void callShowJobAgency(NvEventQueueActivity activity, String data) {
		activity.sendShowJobAgency(data);
	}

	/**
	 * The two ints are sent as money and coins.
	 */
	public static void callSetTradeRemoteMoney(NvEventQueueActivity activity, int first, int second) {
		activity.sendTradeRemoteMoney(first, second);
	}

	public static void callCloseInventory(NvEventQueueActivity activity) {
		activity.doCloseInventory();
	}

	public static void callSetRacingPlayerInfo(NvEventQueueActivity activity, String data) {
		activity.sendRacingPlayerInfo(data);
	}

	public static void callClearZones(NvEventQueueActivity activity) {
		activity.doClearZones();
	}

	public static void callHideDeath(NvEventQueueActivity activity) {
		activity.sendHideDeath();
	}

	/**
	 * sendLockTradeItems sends state under the key "side".
	 */
	public static void callLockTradeItems(NvEventQueueActivity activity, int state) {
		activity.sendLockTradeItems(state);
	}

	public static void callShowPhoneNotify(int type, NvEventQueueActivity activity, String text) {
		activity.sendShowPhoneNotify(type, text);
	}

	public static void callHideTask(NvEventQueueActivity activity) {
		activity.sendHideTask();
	}

	public static void callCreateWheelCategory(NvEventQueueActivity activity, int id, String name, int first, int second) {
		activity.doCreateWheelCategory(id, name, first, second);
	}

	public static void callUpdateLoadInfo(NvEventQueueActivity activity, String info) {
		activity.doUpdateLoadInfo(info);
	}

	/**
	 * The map is passed unchanged as the receiveFrame arguments, so its keys are whatever the
	 * caller put in.
	 */
	public static void callSendFrameToFlutter(NvEventQueueActivity activity, HashMap frame) {
		activity.sendReceiveFrame(frame);
	}

	public static void callShowMultiProgress(NvEventQueueActivity activity, int id, String label, int progress) {
		activity.sendShowMultiProgress(id, label, progress);
	}

	public static void callSetCategoryMissions(NvEventQueueActivity activity, String data) {
		activity.sendSetCategoryMissions(data);
	}

	public static void callHideMissionHud(NvEventQueueActivity activity) {
		activity.sendHideMissionHud();
	}

	public static void callDeleteAction(NvEventQueueActivity activity, int id) {
		activity.doDeleteAction(id);
	}

	public static void callShowInteractionList(NvEventQueueActivity activity, String data) {
		activity.sendShowInteractionList(data);
	}

	public static void callHideListInteraction(NvEventQueueActivity activity) {
		activity.sendHideListInteraction();
	}

	public static void callHideClothingStore(NvEventQueueActivity activity) {
		activity.sendHideClothingStore();
	}

	public static void callSetClothesCategories(NvEventQueueActivity activity, String data) {
		activity.sendSetClothesCategories(data);
	}

	public static void callShowRealEstate(NvEventQueueActivity activity, String data) {
		activity.sendShowRealEstate(data);
	}

	public static void callHideHealthInspector(NvEventQueueActivity activity) {
		activity.sendHideHealthInspector();
	}

	public static void callSetCancelEnable(NvEventQueueActivity activity, boolean enabled) {
		activity.sendSetCancelEnable(enabled);
	}

	// Hides the player trace label if the layout has one.
	private void applyPlayerTraceId() {
		try {
			// The cast throws if the view is not a TextView; like any other failure, that is
			// swallowed by the catch.
			View view = (TextView) findViewById(R.id.player_trace_id);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}

	public static void callSetGasStationFuelLevel(NvEventQueueActivity activity, float level) {
		activity.sendSetGasStationFuelLevel(level);
	}

	public static void callShowMissionHud(NvEventQueueActivity activity, String data) {
		activity.sendShowMissionHud(data);
	}

	public static void callSetBankInfo(NvEventQueueActivity activity, String data) {
		activity.sendSetBankInfo(data);
	}

	// Builds "<encoded account and server> - [dd/MM/yyyy]", or an empty string on failure.
	private String buildPlayerTraceId() {
		try {
			AuthManager authManager = AuthManager.getInstance(this);
			// safeTrace turns a missing email or server into "" before encoding, and Locale.US
			// keeps the date digits ASCII, so the suffix always reads " - [dd/MM/yyyy]" with
			// two-digit day and month.
			return EmailIdEncoder.encode(safeTrace(authManager.storage.getString("user_email", null)), safeTrace(authManager.storage.getString("user_server", null))) + " - ["
					+ new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + "]";
		} catch (Exception e) {
			return "";
		}
	}

	public static void callSetCheckpoint(NvEventQueueActivity activity, int id, float x, float y, float z) {
		activity.sendSetCheckpoint(id, x, y, z);
	}

	public static void callHideProgress2(NvEventQueueActivity activity) {
		activity.sendHideProgress2();
	}

	public static void callShowGroup(NvEventQueueActivity activity, String data) {
		activity.sendShowGroup(data);
	}

	public static void callUpdateUberVehiclePos(NvEventQueueActivity activity, int vehicleId, float x, float y, float z) {
		activity.doUpdateUberVehiclePos(vehicleId, x, y, z);
	}

	public static void callAnimateZoneColor(NvEventQueueActivity activity, int zoneId, int first, int second, int third) {
		activity.doAnimateZoneColor(zoneId, first, second, third);
	}

	public static void callSetServiceStatus(NvEventQueueActivity activity, boolean status) {
		activity.sendServiceStatus(status);
	}

	public static void callSetPlayerGender(NvEventQueueActivity activity, boolean gender) {
		activity.sendPlayerGender(gender);
	}

	public static void callShowTrade(NvEventQueueActivity activity, String data) {
		activity.doShowTrade(data);
	}

	// Converts dp to pixels for the given context.
	public static int dpToPx(float dp, Context context) {
		// applyDimension multiplies by the display density and the cast truncates: 16 dp at
		// density 2.0 gives 32 px, and a result of 10.5 px becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void callUpdateAction(NvEventQueueActivity activity, int id, String label, int state) {
		activity.doUpdateAction(id, label, state);
	}



    // Static accessors that forward to the private bodies of this class.
    public static void callSetFlutterVisible(NvEventQueueActivity activity, boolean visible) {
        activity.sendSetFlutterVisible( visible );
    }
    public static void callShowCharacterEditor(NvEventQueueActivity activity) {
        activity.sendShowCharacterEditor();
    }


    public static void callCloseTrade(NvEventQueueActivity activity) {
        activity.doCloseTrade();
    }

    /**
     * Forwarded in order; doAddActivity sends the values as type, name, action, operation,
     * receptor and timestamp.
     */
    public static void callAddActivity(NvEventQueueActivity activity,int type, String text, String limit, String timeText, String colorHex, int timestamp) {
        activity.doAddActivity(type, text, limit, timeText, colorHex, timestamp);
    }

    public static void callHideNpcInteraction(NvEventQueueActivity activity) {
        activity.sendHideNpcInteraction();
    }

    /**
     * Goes through updateSpeedometerInfo, so the message is posted to the UI thread rather than
     * sent from the caller's thread.
     */
    public static void callUpdateSpeedometerInfo(NvEventQueueActivity activity,int speed, int secondaryValue, boolean engine, boolean lights, int gas, int statusValue) {
        activity.updateSpeedometerInfo(speed, secondaryValue, engine, lights, gas, statusValue);
    }

    public static void callRemoveTargetInventoryItem(NvEventQueueActivity activity,int itemId) {
        activity.sendRemoveTargetInventoryItem(itemId);
    }

    public static void callSetMissionRewards(NvEventQueueActivity activity,String rewards) {
        activity.sendMissionRewards(rewards);
    }

    public static void callSetGroupDispatchVisible(NvEventQueueActivity activity, boolean visible) {
        activity.sendSetGroupDispatchVisible( visible );
    }
    /**
     * Creates the AudioMgr on first use. synchronized so that concurrent first calls share one
     * instance. Its callbacks go through the static forwarders, which hand each event to the UI
     * thread.
     */
    private synchronized AudioMgr getAudioMgr() {
        if (audioMgr == null) {
            audioMgr = new AudioMgr(
                    this,
                    new AudioMgr.Callbacks() {
                        @Override
                        public void onError(String message) {
                            forwardAudioError(NvEventQueueActivity.this, message);
                        }

                        @Override
                        public void onReady(String filePath, long positionMS) {
                            forwardAudioReady(
                                    NvEventQueueActivity.this,
                                    filePath,
                                    positionMS
                            );
                        }

                        @Override
                        public void onTrackEnded() {
                            forwardAudioTrackEnded( NvEventQueueActivity.this );
                        }
                    }
            );
        }
        return audioMgr;
    }

    /**
     * Avoids repeating the maker. With MANUFACTURER "Maker" and MODEL "Maker M1" the model alone
     * is returned; otherwise both go through StringFormat.join. The prefix check is case
     * sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringFormat.join(manufacturer, model);
        }
    }
    /**
     * Created on the first movieStart or movieUpdateTex; until then movieSetVolume and movieStop
     * do nothing.
     */
    private MovieMgr getMovieMgr() {
        if (movieMgr == null) {
            movieMgr = new MovieMgr(this, new ActivityIntActionRunnable(this, 7));
        }
        return movieMgr;
    }
    // Device id: name-based UUID of device name + ANDROID_ID + hardware, without spaces and dashes.
    private String getUID(Context context) {

        // If ANDROID_ID comes back null, string concatenation inserts the text "null", so the
        // result is still a stable string.
        String device =
                getDeviceName()
                        + Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                )
                        + Build.HARDWARE;

        // nameUUIDFromBytes hashes the bytes into a version 3 UUID, so the same device string
        // always gives the same id. getBytes uses the platform default charset.
        String uid = UUID.nameUUIDFromBytes(
                device.replace( " ", "" ).getBytes()
        ).toString();

        // Removing the four dashes leaves 32 hexadecimal digits.
        uid = uid.replace( "-", "" );

        return uid;
    }


    public static void callShowElevationButton(NvEventQueueActivity activity, int type) {
        activity.sendShowElevationButton( type );
    }
    public static void callHideRg(NvEventQueueActivity activity) {
        activity.sendHideRg();
    }


    public static void callSetCallAccepted(NvEventQueueActivity activity, boolean visible) {
        activity.sendSetCallAccepted( visible );
    }
    public static void callShowDrug(NvEventQueueActivity activity, int t) {
        activity.sendShowDrug( t );
    }


    /**
     * Gives the native camera editor the first look at key events. It returns true only when
     * cameraEditorSetKeyState accepted a state change, so keys it does not take fall through to
     * normal game input.
     */
    private boolean handleCameraEditorKeyEvent(KeyEvent event) {
        if (event == null)
            return false;

        final int action = event.getAction();

        if (action == KeyEvent.ACTION_MULTIPLE) {
            String chars = event.getCharacters();

            // A missing or empty character payload is not camera input.
            if (chars == null || chars.isEmpty())
                return false;

            boolean handled = false;

            // Each character is sent as a press followed by a release.
            for (int i = 0; i < chars.length(); i++) {
                int mapped = mapCameraEditorChar( chars.charAt( i ) );

                if (mapped == 0)
                    continue;

                // Only the press results count toward handled. For "wd", codes 1 and 4 are each
                // pressed and released, and the method returns true if either press was accepted.
                handled |= cameraEditorSetKeyState( mapped, true );

                cameraEditorSetKeyState( mapped, false );
            }

            return handled;
        }

        // ACTION_MULTIPLE was handled above; any other action is ignored here.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP)
            return false;

        final int keyCode = event.getKeyCode();

        // Both Alt keys share one camera editor key.
        if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
            // If the native side rejects the Alt state, the key still goes through the normal
            // mapping below, which returns 6 for Alt.
            if (cameraEditorSetKeyState( 14, action == KeyEvent.ACTION_DOWN ))
                return true;
        }

        int mapped = mapCameraEditorKey( keyCode, event );

        if (mapped == 0)
            return false;

        // A down event sets the mapped key to pressed and an up event releases it.
        return cameraEditorSetKeyState( mapped, action == KeyEvent.ACTION_DOWN );
    }


    public static void callSetRacingRaceFound(NvEventQueueActivity activity, String raceIdentifier) {
        activity.sendRacingRaceFound( raceIdentifier );
    }
    public static void callSetPauseState(NvEventQueueActivity activity, boolean paused) {
        activity.sendPauseState( paused );
    }


    public static void callShowClothingStore(NvEventQueueActivity activity) {
        activity.sendShowClothingStore();
    }
    public static void callOnAudioTrackEnded(NvEventQueueActivity activity) {
        activity.sendOnAudioTrackEnded();
    }
    public static void callAddMultiProgressItem(NvEventQueueActivity activity, int id, String name, int initialProgress) {
        activity.doAddMultiProgressItem( id, name, initialProgress );
    }
    /**
     * True when onCreate will only show the incompatibility dialog.
     */
    public static boolean isNativeLibraryMissing() {
        return nativeLibraryError != null;
    }


    /**
     * PixelCopy needs a live surface, so blur and streaming check both the window attachment and
     * the Surface itself before each copy.
     */
    private boolean isSurfaceValid() {
        return mSurfaceView.isAttachedToWindow() &&
                mSurfaceView.getHolder().getSurface().isValid();
    }
    public static void callProcessActionResponse(NvEventQueueActivity activity, HashMap response) {
        activity.sendProcessActionResponse( response );
    }
    public static void callHideTimer(NvEventQueueActivity activity) {
        activity.sendHideTimer();
    }


    public static void callDeleteZone(NvEventQueueActivity activity, int zoneId) {
        activity.sendDeleteZone( zoneId );
    }
    public static void callShowConce(NvEventQueueActivity activity, String url) {
        activity.sendShowConce( url );
    }
    public static void callShowTimer(int seconds, NvEventQueueActivity activity, String text) {
        activity.doShowTimer( text, seconds );
    }


    public static void callDeleteWheelCategory(NvEventQueueActivity activity, int categoryId) {
        activity.doDeleteWheelCategory( categoryId );
    }
    public static void callSetRacingRanking(NvEventQueueActivity activity, String rankingClassification) {
        activity.sendRacingRanking( rankingClassification );
    }


    public static void callHideBarberShop(NvEventQueueActivity activity) {
        activity.sendHideBarberShop();
    }
    public static void callSetInventorySlots(NvEventQueueActivity activity,int numberItems) {
        activity.sendSetInventorySlots( numberItems );
    }


    public static void callAddCharacter(NvEventQueueActivity activity, String jsonCharacterData) {
        activity.doAddCharacter( jsonCharacterData );
    }
    public static void callHideProgress(NvEventQueueActivity activity) {
        activity.hideProgress();
    }


    public static void callShowWar(NvEventQueueActivity activity, String json) {
        activity.doShowWar( json );
    }
    public static void callHideTunning(NvEventQueueActivity activity) {
        activity.sendHideTunning();
    }


    public static void callShowDrivingSchool(NvEventQueueActivity activity, String json) {
        activity.sendShowDrivingSchool( json );
    }
    /**
     * Like every sender in this class, it wraps the engine's binary messenger in a new
     * MethodChannel for each message. flutterEngine must already exist, and the call must run on
     * the UI thread, where Flutter expects platform channel messages to be sent.
     */
    private void doShowSpawnScreen() {
        Map<String, Object> filas = new HashMap<>();
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "ShowSpawnScreen", filas );
    }

    /**
     * The Dart side reads these keys, so the key strings, not the parameter names, are the
     * contract; here operation and receptor travel as-is.
     */
    private void doAddActivity(int type, String name, String action, String operation, String receptor, int timestamp) {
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

    /**
     * The first two fields go through SmoothingMath.putInts with their keys, and the rest are put
     * directly; x and y stay floats.
     */
    private void doAddBlip(int id, int imageId, String name, float x, float y, int color, int type) {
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

    /**
     * scale travels as a float next to the two ints and the coordinates.
     */
    private void doAddButton(int id, int type, float x, float y, float scale) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(id, filas, "id", type, "type");
        filas.put("x", x);
        filas.put("y", y);
        filas.put("scale", scale);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addButton", filas );
    }

    /**
     * The JSON text is passed through under "json" as is; nothing here parses or checks it.
     */
    private void doAddCharacter(String json) {
        HashMap filas = StringFormat.mapOf("json", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addCharacter", filas );
    }

    /**
     * Keys differ from parameter names: name goes out as "title", title as "description", address
     * as "location" and timestamp as "distance".
     */
    private void doAddGroupDispatch(int id, String name, String title, int type, String address, int timestamp) {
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
     * Parameter names and keys do not line up: itemStack is sent as durability, volume as weight,
     * mass as quantity and isLocked as notify_enabled.
     */
    private void doAddInventoryItem(int slotId, int itemId, int itemStack, float volume, int mass, boolean isLocked) {
        HashMap filas = new HashMap<>();
        SmoothingMath.putInts(slotId, filas, "slotid", itemId, "itemid");
        filas.put("durability", itemStack);
        filas.put("weight", volume);
        filas.put("quantity", mass);
        filas.put("notify_enabled", isLocked);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddInventoryItem", filas );
    }

    private void doAddJobLog(String log) {
        HashMap filas = StringFormat.mapOf("log", log);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddJobLog", filas );
    }

    /**
     * abreviaturaClass is sent as subMissionName and modula as completed.
     */
    private void doAddMissionHud(int id, String abreviaturaClass, boolean modula) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("subMissionName", abreviaturaClass);
        filas.put("completed", modula);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addMissionHud", filas );
    }

    private void doAddMultiProgressItem(int id, String name, int initialProgress) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("name", name);
        filas.put("initialProgress", initialProgress);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addMultiProgressItem", filas );
    }

    /**
     * description is sent as salary, coordinateType as maxMembers and coordinateRequest as level.
     */
    private void doAddRole(int id, String name, int description, int coordinateType, int coordinateRequest) {
        HashMap<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        filas.put("name", name);
        SmoothingMath.putInts(description, filas, "salary", coordinateType, "maxMembers");
        filas.put("level", coordinateRequest);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addRole", filas );
    }

    /**
     * The slot and item ids go through SmoothingMath.putInts, and the other three fields are put
     * directly.
     */
    private void doAddTargetInventoryItem(int slotId, int itemId, int durability, float weight, int quantity) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(slotId, filas, "slotid", itemId, "itemid");
        filas.put("durability", durability);
        filas.put("weight", weight);
        filas.put("quantity", quantity);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddTargetInventoryItem", filas );
    }

    /**
     * size1 is sent as slot, size2 as itemid and id as quantity.
     */
    private void doAddTradeRemoteItem(int size1, int size2, int id) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(size1, filas, "slot", size2, "itemid");
        filas.put("quantity", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddTradeRemoteItem", filas );
    }

    /**
     * z is sent under the key "rotation".
     */
    private void doAddUberVehicle(int vehicleId, float x, float y, float z) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("vehicleId", vehicleId);
        filas.put("x", x);
        filas.put("y", y);
        filas.put("rotation", z);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addUberVehicle", filas );
    }

    /**
     * The keys are the Dart field names: name goes out as nome, carData as categoria, buyDate as
     * ipva, typeData as rastreador, fuel as gasolina and trunk as portaMalas.
     */
    private void doAddVehicleGarage(String id, String name, String carData, String buyDate, int typeData, int motor, int fuel, int trunk) {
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

    private void doAddVehicleTablet(String json) {
        HashMap filas = StringFormat.mapOf("data", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "AddVehicleTablet", filas );
    }

    /**
     * power is sent as a double under "percent", and mod as isProgressing.
     */
    private void doAddWarGroup(int id, String name, String url, int numberPlayers, double power, boolean mod) {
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
     * identity is the killer, modScroll the victim, modScrollMax the killer's group, and
     * victimGroup keeps its own name.
     */
    private void doAddWarKillFeed(String identity, String modScroll, String modScrollMax, String victimGroup) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("killer", identity);
        filas.put("victim", modScroll);
        filas.put("killerGroup", modScrollMax);
        filas.put("victimGroup", victimGroup);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "addWarKillFeed", filas );
    }

    /**
     * The zone id and first colour go through SmoothingMath.putInts; color2 and the duration in
     * milliseconds are put directly.
     */
    private void doAnimateZoneColor(int zoneId, int color1, int color2, int milliseconds) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(zoneId, filas, "zoneid", color1, "color1");
        filas.put("color2", color2);
        filas.put("milliseconds", milliseconds);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "animateZoneColor", filas );
    }

    /**
     * Resets the blur overlay completely: it drops the capture bitmap, clears the image and the
     * background colour, and hides the view. Reached through invokeApplyGameBlur.
     */
    private void applyGameBlur() {
        bmp = null;
        blurGame.setImageBitmap(null);
        blurGame.setBackgroundColor(0);
        blurGame.setVisibility(View.GONE);
    }

    /**
     * The region id starts the map through StringFormat.mapOf; the heal value stays a float.
     */
    private void doApplyHealthHeal(String regionId, float newHealthValue, int itemId, int newQuantity) {
        HashMap filas = StringFormat.mapOf("regionId", regionId);
        filas.put("newHealthValue", newHealthValue);
        filas.put("itemId", itemId);
        filas.put("newQuantity", newQuantity);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "applyHealthHeal", filas );
    }

    /**
     * code is sent as status, connectionState as deviceType and connected as deviceId.
     */
    private void doAudioConnected(int code, int connectionState, int connected) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(code, filas, "status", connectionState, "deviceType");
        filas.put("deviceId", connected);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioConnected", filas );
    }

    private void doAudioDeviceList(String json) {
        HashMap filas = StringFormat.mapOf("json", json);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioDeviceList", filas );
    }

    /**
     * inputCode is sent as active, adv as price, premium as expiration and id as days.
     */
    private void doAudioPremium(int inputCode, int adv, int premium, int id) {
        HashMap<String, Object> filas = new HashMap<>();
        SmoothingMath.putInts(inputCode, filas, "active", adv, "price");
        filas.put("expiration", premium);
        filas.put("days", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "audioPremium", filas );
    }

    /**
     * Sends an empty map rather than null, unlike doCloseInventory and doCloseTrade.
     */
    private void doClearZones() {
        Map<String, Object> filas = new HashMap<>();
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "clearZones", filas );
    }

    /**
     * Sends null as the arguments.
     */
    private void doCloseInventory() {
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "CloseInventory", null );
    }

    private void doCloseTrade() {
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "CloseTrade", null );
    }

    /**
     * radius is sent under the key "color" and name under "action".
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

    private void doCreateMarker(float x, float y) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("x", x);
        filas.put("y", y);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createMarker", filas );
    }

    /**
     * The label is sent as "action", the same key createAction uses.
     */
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
     * id is sent as icon, itemId as categoryId and parentItemId as parentCategoryId.
     */
    private void doCreateWheelCategory(int id, String fullName, int itemId, int parentItemId) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("icon", id);
        filas.put("name", fullName);
        filas.put("categoryId", itemId);
        filas.put("parentCategoryId", parentItemId);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createWheelCategory", filas );
    }

    /**
     * The first int is sent as icon; categoryId and interactionId keep their names.
     */
    private void doCreateWheelInteraction(int id, String name, int categoryId, int interactionId) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("icon", id);
        filas.put("name", name);
        filas.put("categoryId", categoryId);
        filas.put("interactionId", interactionId);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "createWheelInteraction", filas );
    }

    /**
     * x and y are sent as the min corner, x1 and y1 as the max corner, and state as isCircular.
     */
    private void doCreateZone(int zoneId, int color, float x, float y, float x1, float y1, boolean state) {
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

    /**
     * Each delete sender puts one id under the key its Dart handler expects: id here, categoryId
     * for wheel categories, interactionId for wheel interactions, zoneid for zones.
     */
    private void doDeleteAction(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteAction", filas );
    }

    private void doDeleteBlip(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteBlip", filas );
    }

    private void doDeleteCharacter(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteCharacter", filas );
    }

    private void doDeleteMultiProgressItem(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteMultiProgressItem", filas );
    }

    private void doDeleteWaypoint(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("id", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteWaypoint", filas );
    }

    private void doDeleteWheelCategory(int id) {
        Map<String, Object> filas = new HashMap<>();
        filas.put("categoryId", id);
        MethodChannel channel = new MethodChannel( flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game" );
        channel.invokeMethod( "deleteWheelCategory", filas );
    }

    private void sendDeleteWheelInteraction(int interactionId) {
        Map<String, Object> args = new HashMap<>();
        args.put("interactionId", interactionId);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("deleteWheelInteraction", args);
    }
    private void sendDeleteZone(int zoneid) {
        Map<String, Object> args = new HashMap<>();
        args.put("zoneid", zoneid);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("deleteZone", args);
    }
    /**
     * The value is sent under "amount".
     */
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
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("HideBank", args);
    }
    private void sendHideBarberShop() {
        Map<String, Object> args = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("hideBarberShop", args);
    }
    /**
     * The slot passed to callHideCharacterSelect is sent under "type".
     */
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

    /**
     * Unlike the other hide messages, this one carries a JSON payload, built through
     * PathUtils.mapOf.
     */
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
     * The winner's name and the display duration are added only when winner is true; otherwise the
     * map holds the single key "winner".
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
     * Runs on the thread started by loadAndSendGif. It decodes each numbered image, converts it to
     * RGBA bytes and hands them to the native applyTextureToObject for textureId, pausing
     * FRAME_DELAY_MS between applied frames.
     */
    private void sendLoadAndSendGif(int totalFrames, String baseName, String directoryPath, int textureId) {

        // The bound is inclusive: totalFrames 911 tries indices 0 through 911.
        for (int i = 0; i <= totalFrames; i++) {
            // Cria o caminho completo para o quadro atual
            String fullPath = PathUtils.concat(directoryPath, baseName + i + FILE_EXTENSION);
            File file = new File(fullPath);

            // A missing frame is logged and skipped without the pause, so gaps play back faster.
            if (!file.exists()) {
                Log.e(TAG, "Arquivo de imagem não encontrado: " + fullPath);
                continue;
            }

            // decodeFile returns null for a file it cannot read as an image; that frame is skipped
            // too.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                Log.e(TAG, "Falha ao decodificar a imagem: " + fullPath);
                continue;
            }

            byte[] imageBytes = loadImageAsRGBA(bitmap);
            if (imageBytes != null) {
                // The native call receives the RGBA bytes with the decoded size, and the bitmap is
                // recycled only after the upload.
                applyTextureToObject(imageBytes, bitmap.getWidth(), bitmap.getHeight(), textureId);
                bitmap.recycle();
            } else {
                Log.e(TAG, "Falha ao converter a imagem em byte array: " + fullPath);
                continue;
            }

            // Pausa entre quadros
            try {
                Thread.sleep(FRAME_DELAY_MS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread interrompida: " + e.getMessage());
                // An interrupt during the pause ends the whole sequence rather than skipping one
                // frame.
                break;
            }
        }
    }
    /**
     * The argument is sent under the key "side".
     */
    private void sendLockTradeItems(int i) {
        Map<String, Object> args = new HashMap<>();
        args.put("side", i);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("LockTradeItems", args);
    }
    /**
     * Builds, but does not start, a maximum-priority thread named VoiceControl for the given task.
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
    /**
     * Returns quietly if no Flutter engine exists; the error message travels under the key
     * "videoId".
     */
    private void sendOnAudioError(String videoId) {
        if (flutterEngine == null) return;

        Map<String, Object> args = PathUtils.mapOf("videoId", videoId);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioError", args);
    }
    /**
     * Sends the id together with the position in milliseconds as a long; it also returns quietly
     * without an engine.
     */
    private void sendOnAudioReady(String videoId, long positionMs) {
        if (flutterEngine == null) return;

        Map<String, Object> args = PathUtils.mapOf("videoId", videoId);
        args.put("positionMs", positionMs);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioReady", args);
    }
    /**
     * Sends null arguments, and nothing at all when no engine exists.
     */
    private void sendOnAudioTrackEnded() {
        if (flutterEngine == null) return;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
                .invokeMethod("audioTrackEnded", null);
    }
    /**
     * balance travels as a double, and op keeps its int value.
     */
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
    /**
     * Whenever the reported flags have bit 4 clear, hideSystemUI is applied again, so the bars it
     * hides are hidden once more as soon as they reappear.
     */
    private void onSystemUiVisibilityChange(int i) {
        if ((i & 4) == 0){
            hideSystemUI();
        }
    }
    private void sendOnLogged() {

        // Sends null arguments; the Dart method name is "Logged".
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("Logged", null);
    }

    private void sendOnRegistred() {

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("Registred", null);
    }

    private void sendPaySalaries() {

        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("paySalaries", args);
    }
    /**
     * The map is used as the call arguments unchanged.
     */
    private void sendProcessActionResponse(Map map) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("processActionResponse", map);
    }
    /**
     * slotId is sent as slotid, and the flag as notify_enabled.
     */
    private void sendRemoveInventoryItem(int slotId, boolean notification_enabled) {

        Map<String, Object> args = new HashMap<>();
        args.put("slotid", slotId);
        args.put("notify_enabled", notification_enabled);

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

    /**
     * Reads the engine into a local before building the channel; the frame map is sent unchanged.
     */
    private void sendReceiveFrame(Map frameData) {
        FlutterEngine flutterEngine = this.flutterEngine;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("receiveFrame", frameData);
    }
    private void sendSendReconnect() {

        Map<String, Object> args = new HashMap<>();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("sendReconnect", args);
    }
    /**
     * The type id and the JSON text are sent side by side.
     */
    private void sendSetArenaData(int type, String json) {

        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("json", json);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setArenaData", args);
    }
    private void sendSetBackpackMaxWeight(float weight) {

        Map<String, Object> args = new HashMap<>();
        args.put("weight", weight);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetBackpackMaxWeight", args);
    }
    private void sendSetBankInfo(String info) {

        Map<String, Object> args = PathUtils.mapOf("json", info);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setBankInfo", args);
    }
    /**
     * The button number is sent under the key "id".
     */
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
    /**
     * The flag is sent under the key "visible".
     */
    private void sendSetCancelEnable(boolean visible) {

        Map<String, Object> args = new HashMap<>();
        args.put("visible", visible);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCancelEnable", args);
    }
    private void sendSetCategoryMissions(String missions) {

        Map<String, Object> args = PathUtils.mapOf("json", missions);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setCategoryMissions", args);
    }

    /**
     * The first int is sent under "id", followed by the three coordinates as floats.
     */
    private void sendSetCheckpoint(int type, float x, float y, float z) {

        Map<String, Object> args = new HashMap<>();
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
    /**
     * txt1 is sent as title and txt2 as text.
     */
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
    /**
     * The boolean itself is the argument, not a map, so the Dart side receives a bare bool.
     */
    private void sendSetFlutterVisible(boolean visible) {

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

    /**
     * The two ints go through StringFormat.putInts, where other senders use SmoothingMath or
     * MapEntries for the same pattern.
     */
    private void sendSetItemQuantity(int slotId, int res, boolean notification_enabled) {

        HashMap<String, Object> args = new HashMap<>();
        StringFormat.putInts(slotId, args, "slotid", res, "quantity");
        args.put("notify_enabled", notification_enabled);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setItemQuantity", args);
    }
    private void sendSetJobExp(int value) {

        Map<String, Object> args = new HashMap<>();
        args.put("value", value);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("SetJobExperience", args);
    }
    private void sendSetMemberRole(int playerid, int param1) {

        Map<String, Object> args = new HashMap<>();
        args.put("playerId", playerid);
        args.put("roleId", param1);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("setMemberRole", args);
    }


    private void sendTimerSeconds(int seconds) {
        Map<String, Object> args = new HashMap<>();
        args.put("seconds", seconds);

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

    
    /**
     * Every single quote becomes a double quote, so {'a':'b'} arrives as {"a":"b"}. A quote inside
     * a value is swapped as well.
     */
    private void sendShowConce(String data) {
        Map<String, Object> params = new HashMap<>();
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

    /**
     * Empty category or step strings are sent as null, and a null categories string is sent as the
     * JSON text "[]".
     */
    private void sendUberInfo(boolean isDriver, double rating, double earnings, String driverCategory, String categories, boolean inRide, String currentStep) {
        Map<String, Object> args = new HashMap<>();
        args.put("isDriver", isDriver);
        args.put("rating", rating);
        args.put("earnings", earnings);
        args.put("driverCategory", (driverCategory == null || driverCategory.isEmpty()) ? null : driverCategory);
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

    /**
     * A null step is sent as an empty string, never as null.
     */
    private void sendUberStep(String currentStep) {
        Map<String, Object> args = new HashMap<>();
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

    /**
     * Sends one message, or two when another item changes.
     */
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

        // Trace for itemid 5, visible true: (5, true) is sent, then the recursive call sends (2,
        // false) and stops because its itemid is 2. A call for item 2 sends only (2, false).
        if (itemid != 2) {
            sendVisibilityHudItem(2, false);
        }
    }

    private void sendShowAcceptButton() {
        Map<String, Object> params = new HashMap<>();
    
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showAcceptButton", params);
    }

    /**
     * appId is sent under the lowercase key "appid".
     */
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
        // Sent when either coordinate changed or the rotation differs from lastz
        if (lastx != x || lasty != y || lastz != rot) {
            Map<String, Object> params = new HashMap<>();
            // x and y are widened to double, while rot and playerRot stay float, so the Dart side
            // receives both number types.
            params.put("x", (double) x);
            params.put("y", (double) y);
            params.put("rot", rot);
            params.put("playerRot", PlayerRot);
        
            new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
            .invokeMethod("UpdatePlayerTransform", params);
        }
        
        // The coordinates and rotation are stored on every call, whether or not a message went
        // out. So each comparison is against the previous call, not against the last position
        // actually sent.
        lastx = x;
        lasty = y;
        lastz = rot;
    }

    /**
     * The three coordinates and the difficulty are floats; escapeMs and holdMs are int
     * milliseconds.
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
     * The Dart method name is "Notify".
     */
    private void sendShowNotify(int type, String Title, String Msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("title", Title);
        params.put("message", Msg);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("Notify", params);
    }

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
     * maxFuelLiters is sent as maxLiters and currentFuelLiters as currentLiters.
     */
    private void sendShowGasStation(String json, float maxFuelLiters, float currentFuelLiters) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", json);
        params.put("maxLiters", maxFuelLiters);
        params.put("currentLiters", currentFuelLiters);
        
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showGasStation", params);
    }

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
     * The amount is sent under the generic key "value", like sendPlayerCoins.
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

    /**
     * Keys are filled by position: setRacingQueueInfo's isInQueue, minutes, seconds and remaining
     * arrive here as waiting, pilots, maxPilots and entryPrice.
     */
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

    /**
     * checkpoint is sent as "lap" and maxCheckpoints as "checkpoint".
     */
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

    /**
     * Adds serverTag, read through getString, which looks it up in Storage.
     */
    private void sendPlayerServer(String ip) {
        Map<String, Object> params = new HashMap<>();
        params.put("ip", ip);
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

    /**
     * uniqJobId is sent as id and typeJob as variation.
     */
    private void sendShowJob(int uniqJobId, int typeJob) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", uniqJobId);
        params.put("variation", typeJob);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showJob", params);
    }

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

    private void sendShowPlayerInteraction(String entries, float x, float y, int targetPlayerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("interactions", entries);
        params.put("x", x);
        params.put("y", y);
        params.put("targetid", targetPlayerId);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("showPlayerInteraction", params);
    }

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

    /**
     * distanceMeters is sent as "attempts", and the two ints as diff and qnt.
     */
    private void sendShowLockpick(int difficulty, int quantity, float distanceMeters) {
        Map<String, Object> params = new HashMap<>();
        params.put("diff", difficulty);
        params.put("qnt", quantity);
        params.put("attempts", distanceMeters);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowLockpick", params);
    }

    /**
     * The time is sent under "milliseconds".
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
     * The two JSON texts are sent as json1 and json2.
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
     * data is sent as dataTransfers, and the balance as an int under "money".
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

    /**
     * calculateTax is sent as ipvaEnabled; sellEnabled is always sent as false.
     */
    private void sendShowGarage(boolean calculateTax, boolean isAdmin) {
        Map<String, Object> params = new HashMap<>();
        params.put("ipvaEnabled", calculateTax);
        params.put("sellEnabled", false);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("ShowGarage", params);
    }

    /**
     * ammoCartridge is sent as ammo and ammoMagazine as ammoinclip.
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
     * zoneId is sent as id, the label as name and progress as initialProgress, matching
     * doAddMultiProgressItem's keys.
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
     * zoneId is sent as id.
     */
    private void sendMultiProgress(int zoneId, int progress) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", zoneId);
        params.put("progress", progress);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
        .invokeMethod("setMultiProgress", params);
    }

    /**
     * playerPoints is sent as members and enemyPoints as points; team1Percent stays a double.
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

    /**
     * Not a channel message: it hides the Android ui_layout frame while paused and shows it
     * otherwise. mAndroidUI must be set first, which systemInit and setPauseState both do.
     */
    private void sendPauseState(boolean isPaused) {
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
     * Closes the task when the incompatibility dialog's button is pressed.
     */
    private void onNativeLibraryErrorDismissed(DialogInterface dialog, int which) {
        finishAndRemoveTask();
    }

    /**
     * Uses the Dart name "SetPlayerInfo" with a data key, while sendPlayerInfo uses
     * "setPlayerInfo" with a json key. The names differ only in case.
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

/** @noinspection SameParameterValue*/

    // Maps a key press to a camera editor action code, 0 when the key is not bound.
    private int mapCameraEditorKey(int keyCode, KeyEvent event) {
        // Physical keycodes are tried first. Numpad 8, 2, 4 and 6 and the four arrow keys both
        // give the rotation codes 7, 8, 9 and 10, and every modifier key gives 6.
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

        // If the keycode is not bound, the printed key label is mapped next; mapCameraEditorChar
        // lowercases it.
        int displayed = mapCameraEditorChar(event != null ? event.getDisplayLabel() : 0);
        if (displayed != 0) {
            return displayed;
        }

        // Scan codes are layout independent.
        int scan = event != null ? event.getScanCode() : 0;
        // Scan codes follow the keyboard position, so keys whose labels differ on another layout
        // still map here.
        switch (scan) {
            case 30: return 3;   // scan "a"
            case 17: return 1;   // scan "w"
            case 31: return 2;   // scan "s"
            case 32: return 4;   // scan "d"
            case 25: return 12;  // scan "p"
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

        // Last fallback: the character the key produces under its meta state.
        if (event != null) {
            int unicode = mapCameraEditorChar(event.getUnicodeChar());
            if (unicode != 0) {
                return unicode;
            }
        }

        return 0;
    }

    private int mapCameraEditorChar(int value) {
        // Lowercased first, so 'W' and 'w' both give 1. Only w, s, a, d, r and p are bound; any
        // other value gives 0.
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
     * Key listener on the SurfaceView; it only routes to the camera editor handler.
     */
    private boolean onSurfaceKey(View view, int keyCode, KeyEvent event) {
        return handleCameraEditorKeyEvent(event);
    }

    /**
     * voiceRecorder must exist, which systemInit ensures.
     */
    private void startVoiceCapture() {
        voiceRecorder.StartCapture();
    }

    private void stopVoiceCapture() {
        voiceRecorder.StopCapture();
    }

    public static void callStartVoiceCapture(NvEventQueueActivity activity) {
        activity.startVoiceCapture();
    }

    public static void callStopVoiceCapture(NvEventQueueActivity activity) {
        activity.stopVoiceCapture();
    }

    /**
     * Answers method calls from Dart. CefOverlayManager gets the first chance, and if it handled
     * the call nothing else runs. Otherwise the method name picks a branch, and exceptions from
     * any branch become error replies with code CLASS_CAST_EXCEPTION or EXCEPTION.
     */
    private void onGameMethodCall(MethodCall call, MethodChannel.Result result) {
        if (CefOverlayManager.handleUiCall(call, result)) {
            return;
        }
        try {
            if (call.method.equals("sendCommand")) {
                // The reply echoes the command string back to Dart.
                String cmd = call.arguments.toString();
                NvEventQueueActivity.this.sendCommand(cmd);
                result.success(cmd);
            } else if (call.method.equals("setEmulator")) {
                Boolean value = call.argument("value");
                if (value != null && value) {}
                nativeSetEmulator(false);
                result.success(null);
            } else if (call.method.equals("getUID")) {
                String cmd = call.arguments.toString();
                // The id is delivered separately through setid, after its spaces are removed; the
                // reply only echoes the call's argument text.
                this.setid(getUID(this).replaceAll(" ", ""));
                result.success(cmd);
            } else if (call.method.equals("startVoiceRecorder")) {
                // Start and stop both go to the single-thread voiceExecutor, so a stop submitted
                // after a start always runs after it.
                voiceExecutor.execute(new ActivityIntActionRunnable(this, 12));
                result.success(null);
            } else if (call.method.equals("stopVoiceRecorder")) {
                voiceExecutor.execute(new ActivityIntActionRunnable(this, 13));
                result.success(null);
            } else if (call.method.equals("pedPreviewAttach")) {
                final Integer w = call.argument("width");
                final Integer h = call.argument("height");
                // Missing width or height fall back to 512 by 768. The reply holds the texture id
                // and whether the preview is flipped vertically.
                final long textureId = PedPreviewBridge.attach(flutterEngine, w != null ? w : 512, h != null ? h : 768);
                java.util.HashMap<String, Object> attachResult = new java.util.HashMap<>();
                attachResult.put("textureId", textureId);
                attachResult.put("flipY", PedPreviewBridge.isFlipY());
                result.success(attachResult);
            } else if (call.method.equals("audioPlay")) {
                final String videoId = (String) call.argument("videoId");
                // Reading the position as Number accepts both the Integer and the Long that the
                // standard codec produces for small and large Dart ints; a missing position starts
                // at 0.
                final Number positionMs = call.argument("positionMs");
                final String token = (String) call.argument("visitorToken");
                final AudioMgr engine = getAudioMgr();
                // The visitor token is set before playback starts, so playAt runs with the new
                // token.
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
                // Boolean.TRUE.equals treats a missing or null argument as false.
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
                // Snapshot of the player state for Dart: id, position, duration, a playing flag
                // and the raw playback state.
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
                // Resizing needs both dimensions; if either is missing, nothing changes, but the
                // call still succeeds.
                if (w != null && h != null) {
                    PedPreviewBridge.resize(w, h);
                }
                result.success(null);
            } else if (call.method.equals("pedPreviewDetach")) {
                PedPreviewBridge.detach();
                result.success(null);
            } else if (call.method.equals("applyGameBlur")) {
                final Boolean enable = call.argument("apply");
                final Double radiusDouble = call.argument("intensity");
                // A missing intensity gives radius 5, and intValue truncates, so 7.9 becomes 7.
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
                // The reply is sent before exiting so that Dart receives it while the app still
                // runs; restartApp below does the same.
                result.success(null);
                CefOverlayManager.exitApp(this);
            } else if (call.method.equals("restartApp")) {
                result.success(null);
                CefOverlayManager.restartApp(this);
            } else if (call.method.equals("openUrl")) {
                final String url = call.argument("url");
                // Null, empty or whitespace-only URLs are rejected with INVALID_ARGUMENT instead
                // of starting a VIEW intent.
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
     * AudioMgr events are posted to the UI thread before anything goes to Flutter.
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

    /**
     * A null payload is sent as the empty JSON object "{}".
     */
    private void doUberRideAcceptedPassenger(String driverData) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("driverData", driverData == null ? "{}" : driverData);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideAcceptedPassenger", map);
    }

    private void doUberRideCanceled() {
        HashMap<String, Object> map = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideCanceled", map);
    }

    private void doUberRideFinalized() {
        HashMap<String, Object> map = new HashMap<>();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game").invokeMethod("uberRideFinalized", map);
    }

    /**
     * A null passenger name is sent as "Passageiro"; the coordinates and price stay doubles.
     */
    private void doUberRideOffer(double pickupX, double pickupY, double dropoffX, double dropoffY, String passengerName, double price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pickupX", pickupX);
        map.put("pickupY", pickupY);
        map.put("dropoffX", dropoffX);
        map.put("dropoffY", dropoffY);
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

    /**
     * Health and armour go through MapEntries.putInts; eat and water are put directly.
     */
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

    /**
     * updateSpeedometerInfo's speed, fuel, doors, engine, cause and petrol arrive here by position
     * and go out as velocity, rpm, lock, belt, gas and engine.
     */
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
        activity.sendUberEarnings(earnings);
    }

    public static void callSetTimerSeconds(NvEventQueueActivity activity, int seconds) {
        activity.sendTimerSeconds(seconds);
    }

    public static void callHideElevationButton(NvEventQueueActivity activity) {
        activity.sendHideElevationButton();
    }

    /**
     * Accessors used by the blur runnable, an anonymous class, to reach the private blur state.
     */
    public static ImageView accessBlurGame(NvEventQueueActivity activity) {
        return activity.blurGame;
    }

    public static void callSetArenaData(int mapId, NvEventQueueActivity activity, String arenaName) {
        activity.sendSetArenaData(mapId, arenaName);
    }

    public static void callRestartTask(NvEventQueueActivity activity) {
        activity.sendRestartTask();
    }

    public static void callShowJob(NvEventQueueActivity activity, int type, int value) {
        activity.sendShowJob(type, value);
    }

    public static void callAudioPremium(NvEventQueueActivity activity, int currentSecond, int durationSecond, int flightTimeSecond, int entityId) {
        activity.doAudioPremium(currentSecond, durationSecond, flightTimeSecond, entityId);
    }

    public static Handler accessBlurHandler(NvEventQueueActivity activity) {
        return activity.blurHandler;
    }

    /**
     * Reordered for sendHideWar(winner, name, duration): the int passed as warId is sent as
     * resultDurationMs, and only when winner is true.
     */
    public static void callHideWar(NvEventQueueActivity activity, int warId, String war, boolean winner) {
        activity.sendHideWar(winner, war, warId);
    }

    /**
     * The fourth value reaches sendPlayerTransform as playerRot.
     */
    public static void callSetPlayerTransform(NvEventQueueActivity activity, float x, float y, float rotation, float speed) {
        activity.sendPlayerTransform(x, y, rotation, speed);
    }

    public static void callSetSafeZoneStatus(NvEventQueueActivity activity, boolean status) {
        activity.sendSafeZoneStatus(status);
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
        activity.sendShowAcceptButton();
    }

    public static void callHideHelp(NvEventQueueActivity activity) {
        activity.sendHideHelp();
    }

    public static Bitmap accessBmp(NvEventQueueActivity activity) {
        return activity.bmp;
    }

    public static void callRemoveTradeRemoteItem(NvEventQueueActivity activity, int slot) {
        activity.sendRemoveTradeRemoteItem(slot);
    }

    public static void callAddMissionHud(NvEventQueueActivity activity, int id, String message, boolean important) {
        activity.doAddMissionHud(id, message, important);
    }

    public static void callSetConnectionLostVisible(NvEventQueueActivity activity, boolean visible, String title, String message) {
        activity.sendSetConnectionLostVisible(visible, title, message);
    }

    public static boolean accessCopyInFlight(NvEventQueueActivity activity) {
        return activity.copyInFlight;
    }

    /**
     * Cutout mode is enabled only on API 28 or later and only when mUseFullscreen is 1.
     */
    private void processCutout() {
        if (Build.VERSION.SDK_INT >= 28 && mUseFullscreen == 1) {
            PlatformCompat.enableCutoutMode(getWindow().getAttributes());
        }
    }


    /**
     * Used when blurring or the pixel copy fails: the overlay shows a translucent black tint,
     * alpha 0xB3 out of 0xFF, instead of an image.
     */
    private void showBlurFallback() {
        if (blurGame == null) return;
        blurGame.setImageBitmap(null);
        blurGame.setBackgroundColor(0xB3000000);
    }

    /**
     * Maps null to "" so the trace encoder never receives null.
     */
    private static String safeTrace(String value) {
        if (value == null) return "";
        return value;
    }

    /**
     * Returns true only for settings.json under the files directory with
     * client.settings.true_color non-zero. For example {"client":{"settings":{"true_color":1}}}
     * gives true; a missing file, missing keys or bad JSON give false.
     */
    private boolean readTrueColorSetting() {
        try {
            File file = new File(getFilesDir(), "SAMP/settings.json");
            if (!file.exists()) return false;
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream input = new FileInputStream(file)) {
                int read = 0;
                // A single read may return fewer bytes, so reading continues until the buffer is
                // full or the stream ends.
                while (read < data.length) {
                    int count = input.read(data, read, data.length - read);
                    if (count < 0) break;
                    read += count;
                }
            }
            JSONObject root = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONObject client = root.optJSONObject("client");
            JSONObject settings = client == null ? null : client.optJSONObject("settings");
            return settings != null && settings.optInt("true_color", 0) != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Only the thread that made the context current can clear the owner; notifyAll wakes any
     * thread blocked in waitEglReleased.
     */
    private void releaseEglOwner() {
        synchronized (eglOwnerLock) {
            if (eglOwner == Thread.currentThread()) {
                eglOwner = null;
                eglOwnerLock.notifyAll();
            }
        }
    }

    /**
     * Waits at most 1000 ms for another thread to release the EGL context. For example, after 400
     * ms of waiting the next wait is limited to the remaining 600 ms.
     */
    private void waitEglReleased() {
        long deadline = SystemClock.uptimeMillis() + 1000L;
        synchronized (eglOwnerLock) {
            // The calling thread never waits for itself, and with no owner the method returns at
            // once.
            while (eglOwner != null && eglOwner != Thread.currentThread()) {
                long waitTime = deadline - SystemClock.uptimeMillis();
                if (waitTime <= 0) {
                    System.out.println("EGL ainda preso em " + eglOwner.getName()
                            + "; surface destruida assim mesmo");
                    // On timeout it logs the owning thread's name and returns, and the caller
                    // carries on with the surface teardown regardless.
                    return;
                }
                try {
                    eglOwnerLock.wait(waitTime);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Accessors used by the frame streaming runnable, an anonymous class, to reach the private
     * streaming state.
     */
    public static SurfaceView getSurfaceViewField(NvEventQueueActivity instance) { return instance.mSurfaceView; }

    public static boolean isBlurring(NvEventQueueActivity instance) { return instance.isBlurring; }

    public static boolean isStreaming(NvEventQueueActivity instance) { return instance.isStreaming; }

    public static int getFixedHeight(NvEventQueueActivity instance) { return instance.fixedHeight; }

    public static int getFixedWidth(NvEventQueueActivity instance) { return instance.fixedWidth; }

    public static Bitmap getFrameBmp(NvEventQueueActivity instance) { return instance.frameBmp; }

    public static Handler getFrameHandler(NvEventQueueActivity instance) { return instance.frameHandler; }

    public static Runnable getFrameRunnable(NvEventQueueActivity instance) { return instance.frameRunnable; }

    public static int getSurfaceHeight(NvEventQueueActivity instance) { return instance.surfaceHeight; }

    /**
     * Starts or stops the blurred overlay, which needs API 26 or higher. Enabling captures the
     * SurfaceView at half size every 100 ms after the previous copy, blurs it and fades the
     * overlay in. Disabling stops the loop and fades the overlay out.
     */
    public void applyGameBlur(final boolean enable, final int intensity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (mSurfaceView == null) {
            Log.e("applyGameBlur", "SurfaceView não inicializado");
            return;
        }

        // 🔹 Adiciona apenas uma vez à hierarquia
        FrameLayout gui = findViewById(R.id.ui_layout);
        // The overlay is added to ui_layout once; later calls find it already has a parent.
        if (gui != null && blurGame.getParent() == null) {
            gui.addView(blurGame);
        }

        // 🔹 Ativar blur
        if (enable && !isBlurring) {
            if (!isSurfaceValid()) {
                Log.e("applyGameBlur", "Superfície inválida, não aplicando blur");
                return;
            }

            isBlurring = true;

            int width = mSurfaceView.getWidth();
            int height = mSurfaceView.getHeight();

            if (width <= 0 || height <= 0) {
                Log.e("applyGameBlur", "Dimensões da view inválidas");
                isBlurring = false;
                return;
            }

            // Capture at half resolution
            try {
                // Half resolution: a 1920 by 1080 surface gives a 960 by 540 bitmap. A
                // 1-pixel-wide surface gives width 0, createBitmap throws, and the flag is reset.
                bmp = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                Log.e("applyGameBlur", "Falha ao criar bitmap: " + e.getMessage());
                isBlurring = false;
                return;
            }

            blurRunnable = new Runnable() {
                // Runs on blurHandler's main looper when a copy completes. A successful copy is
                // blurred and shown. When the copy fails, the old image stays and the loop
                // continues. When blurring throws, the tint is shown and nothing is reposted.
                private void onPixelCopyFinished(Bitmap b, int localIntensity, Runnable self, int code) {
                    if (!isBlurring) return;

                    if (code == PixelCopy.SUCCESS && !b.isRecycled()) {
                        try {
                            Context c = NvEventQueueActivity.this;
                            int color = BlurConstants.DEFAULT_COLOR;
                            View v = new View(NvEventQueueActivity.this);
                            v.setTag("uw");
                            BlurParams params = new BlurParams();
                            params.radius = localIntensity;
                            // Sampling 2 together with the half-size capture means the blur works
                            // on further reduced pixels, on top of the radius from Dart.
                            params.sampling = 2;
                            ImageView view = accessBlurGame(NvEventQueueActivity.this);
                            params.width = b.getWidth();
                            params.height = b.getHeight();
                            Bitmap blurred = BlurEffect.blur(view.getContext(), b, params);
                            view.setImageDrawable(new BitmapDrawable(c.getResources(), blurred));
                        } catch (Throwable t) {
                            Log.e("applyGameBlur", "Blur falhou, usando escurecido: " + t);
                            forwardBlurFallback(NvEventQueueActivity.this);
                            return;
                        }
                    }

                    if (isBlurring) {
                        // Reposts 100 ms after this copy finished, not after the previous post.
                        accessBlurHandler(NvEventQueueActivity.this).postDelayed(self, 100);
                    }
                }

                @Override
                public void run() {
                    // Requests a copy only while blurring is on and the capture bitmap exists and
                    // is not recycled.
                    if (isBlurring && accessBmp(NvEventQueueActivity.this) != null
                            && !accessBmp(NvEventQueueActivity.this).isRecycled()) {
                        Bitmap b = accessBmp(NvEventQueueActivity.this);
                        try {
                            Runnable self = this;
                            int localIntensity = intensity;
                            // The copy result is delivered on blurHandler, so the callback runs on
                            // the main thread.
                            PixelCopy.request(mSurfaceView, b, code -> onPixelCopyFinished(b, localIntensity, self, code),
                                    accessBlurHandler(NvEventQueueActivity.this));
                        } catch (Throwable t) {
                            // If the request itself throws, the tint is shown and no further step
                            // is posted.
                            Log.e("applyGameBlur", "PixelCopy falhou, usando escurecido: " + t);
                            forwardBlurFallback(NvEventQueueActivity.this);
                        }
                    }

                }
            };

            // The first capture runs as soon as the main looper is free, while the overlay fades
            // from alpha 0 to 1 over 300 ms.
            blurHandler.post(blurRunnable);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            blurGame.setLayoutParams(lp);

            blurGame.setAlpha(0f);
            blurGame.setVisibility(View.VISIBLE);
            blurGame.animate().alpha(1f).setDuration(300).start();

        }
        // 🔹 Desativar blur com fade out
        else if (!enable && isBlurring) {
            // Clearing the flag first makes a copy callback that is still pending return without
            // reposting.
            isBlurring = false;
            blurHandler.removeCallbacks(blurRunnable);

            // The view is only faded out here; the end action runs after the 300 ms fade.
            blurGame.animate().alpha(0f).setDuration(300).withEndAction(new ActivityCodeRunnable(this, 9)).start();
        }
    }

    /**
     * Reads the GL vendor, extensions, renderer and version once a GL object and surface holder
     * exist. The strings are printed, and the reads repeat until a non-null vendor is seen.
     */
    public void GetGLExtensions()
    {
        if ( !HasGLExtensions )
            if ( gl != null && cachedSurfaceHolder != null )
            {
                glVendor = gl.glGetString( GL10.GL_VENDOR );
                glExtensions = gl.glGetString( GL10.GL_EXTENSIONS );
                glRenderer = gl.glGetString( GL10.GL_RENDERER );
                glVersion = gl.glGetString( GL10.GL_VERSION );
                System.out.println( "Vendor: " + glVendor );
                System.out.println( "Extensions " + glExtensions );
                System.out.println( "Renderer: " + glRenderer );
                System.out.println( "GIVersion: " + glVersion );
                if ( glVendor != null )
                    HasGLExtensions = true;
            }
    }

    public SurfaceView GetSurfaceView(){
        return mSurfaceView;
    }

    /**
     * Makes sure a context exists, preferring ES 3 with a 24-bit depth buffer when minorversion is
     * 3 or more and falling back to ES 2 with 16 bits. It then creates a window surface if the
     * view is not active. Returns false when no holder is cached or no context could be made.
     */
    public boolean InitEGLAndGLES2(int minorversion)
    {
        System.out.println("InitEGLAndGLES2");
        boolean ok = false;
        if ( cachedSurfaceHolder == null )
        {
            System.out.println("InitEGLAndGLES2 failed, cachedSurfaceHolder is null");
            return false;
        }
        if ( eglContext == null )
        {
            if ( minorversion >= 3 )
            {
                try
                {
                    // An exception in the ES 3 attempt counts as failure, so the ES 2 path below
                    // still runs.
                    ok = initEGL( 3, 24 );
                }
                catch(Exception ex) {}
                System.out.println("initEGL 3 " + ok);
            }
            if ( !ok )
            {
                // Clears the list built by the ES 3 attempt, because initEGL appends to any
                // existing list.
                configAttrs = null;
                try
                {
                    ok = initEGL( 2, 16 );
                }
                catch(Exception ex) {}
                System.out.println("initEGL 2 " + ok );
                if ( !ok )
                {
                    // A second ES 2 attempt runs outside the try, so an exception from it reaches
                    // the caller.
                    ok = initEGL( 2, 16 );
                    System.out.println("initEGL 2 " + ok );
                }
            }
        }
        else ok = true;

        if ( ok )
        {
            System.out.println("Should we create a surface?");
            // A surface is created only once per active view; deactivateView forces a new one.
            if ( !viewIsActive ) {
                System.out.println("Yes! Calling create surface");
                createEGLSurface( cachedSurfaceHolder );
                System.out.println("Done creating surface");
            }
            viewIsActive = true;
            // The next swapBuffers call returns true without swapping.
            SwapBufferSkip = 1;
        }
        else
        {
            System.out.println("initEGLAndGLES2 failed, core EGL init failure");
            return false;
        }
        return true;
    }

    /**
     * Entry points like these can be called from any thread; each posts a runnable or lambda to
     * the UI thread, so the Flutter channel is used from that thread.
     */
    public void addCharacter(String str){
        runOnUiThread(new ActivityStringCodeRunnable(9, this, str));
    }

    public void addJobLog(String text){
        runOnUiThread(new ActivityStringRunnable(18, this, text));
    }

    public void addMissionHud(int id, String text, boolean active){
        runOnUiThread(new MissionHudTask(this, id, text, active));
    }

    public void addMultiProgressItem(int id, String text, int progress){
        runOnUiThread(new MultiProgressRunnable(this, id, text, progress, 2));
    }

    public void addVehicleTablet(String str) {
        runOnUiThread(new ActivityStringCodeRunnable(10, this, str));
    }

    public void addUberVehicle(int id, float x, float y, float z) {
        runOnUiThread(new UberVehiclePosRunnable(x, y, z, id, 1, this));
    }

    public void animateZoneColor(int zoneId, int state, int x, int y){
        runOnUiThread(new AudioPremiumTask(this, zoneId, state, x, y, 1));
    }

    public void applyHealthHeal(final String text, final float value, final int color, final int color2){
        // The lambda captures the arguments and sends from the UI thread through
        // doApplyHealthHeal.
        runOnUiThread(() -> doApplyHealthHeal(text, value, color, color2));
    }

    public void addActivity(int code, String text, String activity, String category, String type, int state){
        runOnUiThread(new ActivityTask(this, code, text, activity, category, type, state));
    }

    public void addWarKillFeed(String text1, String text2, String text3, String text4){
        runOnUiThread(new WarKillFeedTask(this, text1, text2, text3, text4, 1));
    }

    public void addVehicleGarage(String type, String badge, String plate, String name, int registered, int radio, int status, int vehicle_state){
        // Arguments reach doAddVehicleGarage by position, so type lands on its id parameter and
        // badge on its name parameter.
        runOnUiThread(() -> doAddVehicleGarage(type, badge, plate, name, registered, radio, status, vehicle_state));
    }

    public void addTradeRemoteItem(int slot, int amount, int itemId){
        runOnUiThread(new AudioConnectedTask(this, slot, amount, itemId, 0));
    }

    public void addTargetInventoryItem(int slot, int itemId, int amount, float weight, int quality){
        runOnUiThread(() -> doAddTargetInventoryItem(slot, itemId, amount, weight, quality));
    }

    public void addGroupDispatch(int id, String text, String text2, int method, String desc, int cooldown){
        runOnUiThread(() -> doAddGroupDispatch(id, text, text2, method, desc, cooldown));
    }

    public void addInventoryItem(final int slot, final int itemId, final int amount, final float weight, final int quality, final boolean equipped){
        runOnUiThread(() -> doAddInventoryItem(slot, itemId, amount, weight, quality, equipped));
    }

    public void ShowSpawnScreen(){
        runOnUiThread(new ActivityCodeRunnable(this, 10));
    }

    public void addBlip(final int id, final int type, final String name, final float x, final float y, final int color, final int size){
        runOnUiThread(() -> doAddBlip(id, type, name, x, y, color, size));
    }

    public void addButton(final int id, final int type, final float x, final float y, final float size){
        runOnUiThread(() -> doAddButton(id, type, x, y, size));
    }

    public void addRole(final int id, final String name, final int level, final int color, final int icon){
        runOnUiThread(() -> doAddRole(id, name, level, color, icon));
    }

    public void addWarGroup(final int id, final String name, final String color, final int members, final double points, final boolean own){
        runOnUiThread(() -> doAddWarGroup(id, name, color, members, points, own));
    }

    /**
     * Calls the private four-argument overload directly, with no post to the UI thread, so the
     * caller's thread sends the message.
     */
    public static void createWaypoint(final NvEventQueueActivity activity, final int blipId, final float x, final float y, final String markerType){
        activity.createWaypoint(blipId, x, y, markerType);
    }

    /**
     * Encodes the frame as JPEG at quality 70 and posts a FrameSendTask holding the bytes under
     * frameData. A null or recycled bitmap, or a failed compression, is logged and dropped.
     */
    private void sendFrameToFlutter(Bitmap bitmap) {
        // Check if the bitmap is valid
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            boolean success = false;
            try {
                // Compress the bitmap into the output stream
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            } catch (IllegalStateException e) {
                Log.e("sendFrameToFlutter", "Bitmap compress failed: " + e.getMessage());
                return;
            }
            if (success) {
                byte[] byteArray = stream.toByteArray();

                // Create a HashMap and add the frame data
                HashMap<String, Object> hashMap = new HashMap<>();
                // The raw JPEG bytes travel under the key frameData.
                hashMap.put("frameData", byteArray);

                // Send data using runOnUiThread()
                runOnUiThread(new FrameSendTask(this, hashMap, 1));


            } else {
                Log.e("sendFrameToFlutter", "Failed to compress the bitmap.");
            }
        } else {
            Log.e("sendFrameToFlutter", "Bitmap is null or recycled, cannot compress.");
        }
    }

    /**
     * Reports the library error to Crashlytics, then shows a non-cancelable dialog, so back and
     * outside touches cannot dismiss it and only its button closes it.
     */
    private void showNativeLibraryErrorDialog() {
        FirebaseCrashlytics.getInstance().recordException(nativeLibraryError);
        new AlertDialog.Builder(this)
            .setTitle("Aparelho n\u00e3o compat\u00edvel")
            .setMessage("N\u00e3o foi poss\u00edvel carregar o jogo neste aparelho.\n\n"
                + "Se voc\u00ea usa emulador (LDPlayer, Nox, MEmu...), "
                + "crie uma inst\u00e2ncia com Android 9 ou mais novo, de 64 bits. "
                + "No celular, reinstale o app.")
            .setCancelable(false)
            .setPositiveButton("Fechar", new DialogClickListener2(this, 1))
            .show();
    }

    /**
     * Static entry for the dialog button listener; it forwards to onNativeLibraryErrorDismissed.
     */
    public static void handleNativeLibraryErrorClick(NvEventQueueActivity self, final DialogInterface dialog, final int id) {
        self.onNativeLibraryErrorDismissed(dialog, id);
    }

    /**
     * Starts a background thread that polls once a second until a surface holder is cached, then
     * calls the native resumeEvent and sets ResumeEventDone. systemInit calls this before the
     * surface callback is added.
     */
    public void DoResumeEvent() {
        Thread resumeThread = new Thread(new Runnable() {
            public void run() {

                while (cachedSurfaceHolder == null) mSleep(1000);

                Log.d("TAG", "Call from DoResumeEvent");

                resumeEvent();

                Log.d("TAG", "DoResumeEvent done");
                // Set only after resumeEvent returns, so readers know the native resume has
                // completed.
                ResumeEventDone = true;
            }
        });
        resumeThread.start();
    }

    public static void updateProgress22(final NvEventQueueActivity self, final double progress) {
        self.doUpdateProgress2(progress);
    }

    public static void notifyJob2(final NvEventQueueActivity self, final String message, final String triggerCode) {
        self.sendNotifyJob(message, triggerCode);
    }

    public static void setPlayerInfo2(final NvEventQueueActivity self, final String rank) {
        self.sendPlayerInfo(rank);
    }

    public static void showCharacterSelect2(final NvEventQueueActivity self, final String tag) {
        self.sendShowCharacterSelect(tag);
    }

    public static void setRacingData2(final NvEventQueueActivity self, final String vehicleName) {
        self.sendRacingData(vehicleName);
    }

    public static void showTunning2(final NvEventQueueActivity self, final String title) {
        self.doShowTunning(title);
    }

    public static void startDarkTransition2(final NvEventQueueActivity self, final int duration) {
        self.doStartDarkTransition(duration);
    }

    public static void setButtonVisibility2(final int buttonId, final NvEventQueueActivity self, final boolean visible) {
        self.sendSetButtonVisibility(buttonId, visible);
    }

    public static void audioConnected2(final NvEventQueueActivity self, final int socketId, final int flags, final int timeoutSeconds) {
        self.doAudioConnected(socketId, flags, timeoutSeconds);
    }

    public static void invokeFinishPhoneCall(final NvEventQueueActivity activity) {
        activity.sendFinishPhoneCall();
    }

    public static void invokeShowGasStation(final NvEventQueueActivity activity, final String name, final float price, final float amount) {
        activity.sendShowGasStation(name, price, amount);
    }

    public static void invokeUpdateBankBalance(final NvEventQueueActivity activity, final double balance) {
        activity.doUpdateBankBalance(balance);
    }

    /**
     * Hands a Dart method call to onGameMethodCall.
     */
    public static void invokeSystemInit(final NvEventQueueActivity activity, final MethodCall call, final MethodChannel.Result result) {
        activity.onGameMethodCall(call, result);
    }

    public static void invokeHideDrug(final NvEventQueueActivity activity) {
        activity.sendHideDrug();
    }

    public static void invokeShowIncomingCall(final NvEventQueueActivity activity, final String name, final String number) {
        activity.sendShowIncomingCall(name, number);
    }

    public static void invokeShowRg(final NvEventQueueActivity activity, final String name) {
        activity.doShowRg(name);
    }

    public static void invokeShowProgress(final NvEventQueueActivity activity, final int duration, final String text, final boolean flag) {
        activity.sendShowProgress(text, duration, flag);
    }

    public static void invokeHideConce(final NvEventQueueActivity activity) {
        activity.sendHideConce();
    }

    public static void invokeAudioDeviceList(final NvEventQueueActivity activity, final String devices) {
        activity.doAudioDeviceList(devices);
    }

    public static void invokeRemoveSubMissionHud(final NvEventQueueActivity activity, final int id) {
        activity.sendRemoveSubMissionHud(id);
    }

    public static void invokeApplyGameBlur(final NvEventQueueActivity activity) {
        activity.applyGameBlur();
    }

    public static void invokeHideJobPanel(final NvEventQueueActivity activity) {
        activity.sendHideJobPanel();
    }

    public static void invokeRemoveInventoryItem(final int slot, final NvEventQueueActivity activity, final boolean flag) {
        activity.sendRemoveInventoryItem(slot, flag);
    }

    public static void invokeShowTask(final NvEventQueueActivity activity, final int task) {
        activity.doShowTask(task);
    }

    public static void invokeAddWarKillFeed(final NvEventQueueActivity activity, final String text1, final String text2, final String text3, final String text4) {
        activity.doAddWarKillFeed(text1, text2, text3, text4);
    }

    public static void invokeUberRideCanceled(final NvEventQueueActivity activity) {
        activity.doUberRideCanceled();
    }

    public static void invokeShowBank(final NvEventQueueActivity activity, final String mode, final String title, final int balance, final String text) {
        activity.sendShowBank(mode, title, balance, text);
    }

    public static void invokeShowContract(final NvEventQueueActivity activity, final String employee) {
        activity.sendShowContract(employee);
    }

    public static void invokeHideMultiProgress(final NvEventQueueActivity activity) {
        activity.sendHideMultiProgress();
    }

    public static void invokeAddUberVehicle(final NvEventQueueActivity activity, final int id, final float x, final float y, final float z) {
        activity.doAddUberVehicle(id, x, y, z);
    }

    public static void invokeStartPhoneCall(final NvEventQueueActivity activity, final String number, final String name) {
        activity.doStartPhoneCall(number, name);
    }

	
	/**
	 * Inner class for file contents; loadFile sets length to the number of bytes it read into
	 * data, or leaves it at 0.
	 */
	public class RawData {
		public byte[] data;
		public int length;
	}
	
	public int getSurfaceWidth() { return surfaceWidth; }
	public int getSurfaceHeight() { return surfaceHeight; }
	
	
	
	/**
	 * Tears down EGL in the required order: destroy the surface, detach the context from this
	 * thread, destroy the context, terminate the display. All EGL fields, the holder and the
	 * surface size are then reset, so a later init starts from nothing.
	 */
	public void cleanupEGL()
	{
		System.out.println("cleanupEGL");
		
		destroyEGLSurface();
		if(eglDisplay != null)
		{
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		}
		if(eglContext != null)
			egl.eglDestroyContext(eglDisplay, eglContext);
		if(eglDisplay != null)
		{
			egl.eglTerminate(eglDisplay);
		}
		eglDisplay = null;
		eglContext = null;
		eglSurface = null;
		ranInit = false; // just to be sane
		
		eglConfig = null;
		cachedSurfaceHolder = null;
		surfaceWidth = 0; surfaceHeight = 0;
	}
	
	
	/**
	 * Chooses a config for the requested ES version and depth, then creates a context for it. It
	 * extends configAttrs with the renderable type and the colour, depth and stencil sizes, ranks
	 * the returned configs by distance from the request, and keeps the closest one. Returns false
	 * if EGL cannot be initialised or no config fits.
	 */
	public boolean initEGL(int GLVersion, int depthBPP)
	{
		if(trueColor)
		{
			redSize = 8;
			greenSize = 8;
			blueSize = 8;
			alphaSize = 0;
		}
		
		// allow for override
		if(configAttrs == null)
			configAttrs = new int[] { EGL10.EGL_NONE };
		
		// Increase the size of the config attributes (+2 for the renderable type, then the terminator)
		int previousAttrs[] = configAttrs;
		// Starting from null, the list is {EGL_NONE} with length 1. The copy loop copies length -
		// 1 = 0 entries, dropping the old terminator, and the new 3-entry list holds
		// RENDERABLE_TYPE, the ES bit and a new terminator.
		configAttrs = new int[previousAttrs.length + 2];
		int baseAttrib = 0;
		for (baseAttrib=0; baseAttrib<previousAttrs.length-1; baseAttrib++)
			configAttrs[baseAttrib] = previousAttrs[baseAttrib];
		
		configAttrs[baseAttrib++] = EGL10.EGL_RENDERABLE_TYPE;
		if (GLVersion == 3)
			configAttrs[baseAttrib++] = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
		else
			configAttrs[baseAttrib++] = EGL14.EGL_OPENGL_ES2_BIT;
		configAttrs[baseAttrib] = EGL10.EGL_NONE;
		
		// Configure the OpenGL ES context as version 2.X or 3.X depending on the parameter GLVersion
		contextAttrs = new int[3];
		// Requests an ES 2 or ES 3 context through EGL_CONTEXT_CLIENT_VERSION.
		contextAttrs[0] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
		contextAttrs[1] = GLVersion;
		contextAttrs[2] = EGL10.EGL_NONE;

		// allow for override
		if(configAttrs == null)
			configAttrs = new int[] { EGL10.EGL_NONE };
		
		// Increase the size of the config attributes (+12 for six attribute pairs)
		previousAttrs = configAttrs;
		// Second extension: the 3-entry list becomes 15 entries. Its 2 real entries are copied
		// over the old terminator, followed by six name and value pairs and EGL_NONE at index 14.
		// previousAttrs now refers to the 3-entry list, which bounds the validity check below.
		configAttrs = new int[previousAttrs.length + 12];
		baseAttrib = 0;
		for (baseAttrib=0; baseAttrib<previousAttrs.length-1; baseAttrib++)
			configAttrs[baseAttrib] = previousAttrs[baseAttrib];
		
		// Add the color, stencil and depth sizes
		configAttrs[baseAttrib++] = EGL10.EGL_RED_SIZE;
		configAttrs[baseAttrib++] = redSize;
		configAttrs[baseAttrib++] = EGL10.EGL_GREEN_SIZE;
		configAttrs[baseAttrib++] = greenSize;
		configAttrs[baseAttrib++] = EGL10.EGL_BLUE_SIZE;
		configAttrs[baseAttrib++] = blueSize;
		configAttrs[baseAttrib++] = EGL10.EGL_ALPHA_SIZE;
		configAttrs[baseAttrib++] = alphaSize;
		configAttrs[baseAttrib++] = EGL10.EGL_STENCIL_SIZE;
		configAttrs[baseAttrib++] = stencilSize;
		configAttrs[baseAttrib++] = EGL10.EGL_DEPTH_SIZE;
		configAttrs[baseAttrib++] = depthBPP;
		
		// And add the terminator.
		configAttrs[baseAttrib++] = EGL10.EGL_NONE;
		
		egl = (EGL10) EGLContext.getEGL();
		
		egl.eglGetError(); // we don't believe errors stated before this point.
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		System.out.println("eglDisplay: " + eglDisplay + ", err: " + egl.eglGetError());
		
		// eglInitialize writes the major and minor version into the two slots.
		int majorVersion[] = new int[2];
		
		boolean success = egl.eglInitialize(eglDisplay, majorVersion);
		System.out.println("EglInitialize returned: " + success);
		
		if (!success) return false;
		
		int err = egl.eglGetError();
		
		if(err != EGL10.EGL_SUCCESS)
			return false;
		
		System.out.println("eglInitialize err: " + err);
		
		// At most 20 matching configs are examined; ncfg receives how many were written.
		EGLConfig[] configs = new EGLConfig[20];
		int []      ncfg = new int[1];
		
		egl.eglChooseConfig(eglDisplay, configAttrs, configs, 20, ncfg);
		err = egl.eglGetError();
		
		System.out.println("eglChooseConfig err: " + err);
		
		System.out.println("num_configs " + ncfg[0]);
		
		// Find a config that actually matches the specified attributes.
		
		int []      value = new int[1];
		int i, j;
		int currDiff;
		int lowestDiff = 1 << 24; // Something really large
		for (i = 0; i < ncfg[0]; i++)
		{
			boolean configValid = true;
			// previousAttrs.length - 2 is 1, so only j = 0 runs: the config must have every bit of
			// the requested renderable type.
			for (j=0; j<previousAttrs.length-2; j+=2)
			{
				egl.eglGetConfigAttrib(eglDisplay, configs[i], configAttrs[j], value);
				if ((value[0] & configAttrs[j+1]) != configAttrs[j+1])
				{
					// This config is not usable
					configValid = false;
					break;
				}
			}
			
			if (configValid)
			{
				// We should also test that we actually get what we want here
				int rsize, gsize, bsize;
				int asize, stencilsize, zsize;
				
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_RED_SIZE, value);    rsize = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_GREEN_SIZE, value);  gsize = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_BLUE_SIZE, value);   bsize = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_ALPHA_SIZE, value);  asize = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_DEPTH_SIZE, value);  zsize = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[i], EGL10.EGL_STENCIL_SIZE, value);stencilsize = value[0];
				
				// Score with colour, then alpha, then depth, then stencil in falling weight.
				// Requesting 5-6-5-0, depth 16, stencil 0 and getting 8-8-8-8, depth 24, stencil
				// 8: colour 8, plus alpha 8 gives 16, shifted 4096, plus depth 8 gives 4104,
				// shifted 1050624, plus stencil 8 gives 1050632.
				currDiff = 0;
				currDiff += Math.abs(rsize - redSize);
				currDiff += Math.abs(gsize - greenSize);
				currDiff += Math.abs(bsize - blueSize);
				if(trueColor)
					currDiff *= 4; // Make sure we don't get the 565 on a 888 options.  MUST differentiate 565 from 888!
				currDiff += Math.abs(asize - alphaSize);
				currDiff <<= 8;
				currDiff += Math.abs(zsize - depthBPP);
				currDiff <<= 8;
				currDiff += Math.abs(stencilsize - stencilSize);
				
				// Strictly lower only, so on a tie the config listed first by EGL wins.
				if (currDiff < lowestDiff)
				{
					// Query the requested attributes of the new best config
					for (j=0; j<configAttrs.length-2; j+=2)
					{
						egl.eglGetConfigAttrib(eglDisplay, configs[i], configAttrs[j], value);
					}
					
					// We got a match, but continue to the end, just incase we find a still better match.
					lowestDiff = currDiff;
					eglConfig = configs[i];
				}
			}
			
		}

		// No usable config: configAttrs is cleared so a retry builds its list from scratch.
		if (eglConfig == null)
		{
			configAttrs = null;
			return false;
		}
		
		// The context shares no objects with any other context.
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
		System.out.println("eglCreateContext: " + egl.eglGetError());
		
		gl = (GL11) eglContext.getGL();

		return true;
	}
	
	
	/**
	 * Creates the window surface for holder and records its size. If GL strings have not been read
	 * yet, it makes the context current once and releases it again so that GetGLExtensions runs.
	 * Always returns true.
	 */
	public boolean createEGLSurface(SurfaceHolder holder)
	{
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		Log.d("dfs", "eglCreateWindowSurface err: " + egl.eglGetError());
		
		{
			// Query the size of the new surface
			int []w = new int[1];
			egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_WIDTH, w);
			surfaceWidth = w[0];
			
			egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_HEIGHT, w);
			surfaceHeight = w[0];
		}
		
		Log.d("dfs", "checking glVendor == null?");
		if (glVendor == null)
		{
			// No vendor known yet: make current once and release again
			Log.d("dfs", "Making current and back");
			// makeCurrent records this thread as EGL owner, and unMakeCurrent releases it again
			// straight away.
			makeCurrent();
			unMakeCurrent();
		}
		
		Log.d("dfs", "Done create EGL surface");
		return true;
	}
	
	/**
	 * The camera editor gets first refusal, then VsKeys, and only then normal dispatch, which
	 * eventually reaches onKeyDown and onKeyUp.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (handleCameraEditorKeyEvent(event)) {
			return true;
		}

		if (VsKeys.onKey(this, event)) return true;

        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * Detaches the context only if the calling thread has one current, and releases ownership
	 * then. The surface itself is destroyed whenever it exists.
	 */
	public void destroyEGLSurface()
	{
		System.out.println("*** destroyEGLSurface");
		
		if(eglDisplay != null && eglSurface != null)
		{
			if(egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT)
			{
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				releaseEglOwner();
			}
		}
		
		if(eglSurface != null)
			egl.eglDestroySurface(eglDisplay, eglSurface);
		eglSurface = null;
	}

	/**
	 * Returns the first clip item as windows-1251 bytes. With no clip or no text it encodes a
	 * single space; if the charset is not supported, it returns null.
	 */
	public byte[] getClipboardText() {
		byte[] bytes = null;
		String data = " ";
		if (mClipboardManager.getPrimaryClip() != null) {
			ClipData.Item item = mClipboardManager.getPrimaryClip().getItemAt(0);
			if (item != null) {
				CharSequence d = item.getText();
				if (d != null) {
					data = d.toString();
				}
			}
		}
		try {
			bytes = data.getBytes("windows-1251");
		} catch (UnsupportedEncodingException ignored) {
		}
		return bytes;
	}
	
	public boolean getSupportPauseResume()	{return supportPauseResume;}
	
	/**
	 * Rotation value of the display fetched in onCreate.
	 */
	public int getOrientation() {
		return display.getOrientation();
	}
	
	/**
	 * Reads a file from /data first and from the APK assets if that fails. It allocates
	 * available() bytes and reads them in one call. If neither source opens, the result has null
	 * data and length 0.
	 */
	public RawData loadFile(String filename)
	{
		RawData rd = new RawData();
		InputStream is = null;
		
		try
		{
			is = new FileInputStream("/data/"+filename);
		}
		catch(Exception e)  // fall back to the assets
		{
		    try
		    {
		        is = this.getAssets().open(filename);

		    }
		    catch (Exception ee){}
		}
		
		try
		{
			rd.data = new byte[rd.length = is.available()];
			is.read(rd.data);
		}
		catch (Exception ee) {}
		finally {
			try {
				if (is != null)
					is.close();

			} catch (Exception eee) {
			}
		}

		return rd;
	}
	
	/**
	 * Returns the stored play token, or "" when it is missing, empty or storage fails.
	 */
	public String getPlayToken() {
		try {
			String v = AuthManager.getInstance(this).storage.getString("play_token", null);
			if (v != null && !v.isEmpty()) return v;
		} catch (Exception ignored) {}
		return "";
	}

	/**
	 * Returns the stored user email, or "" under the same conditions as getPlayToken.
	 */
	public String getEmail() {
		try {
			String v = AuthManager.getInstance(this).storage.getString("user_email", null);
			if (v != null && !v.isEmpty()) return v;
		} catch (Exception ignored) {}
		return "";
	}

	public void audioConnected(int id, int status, int extra) {
		runOnUiThread(new AudioConnectedTask(this, id, status, extra, 2));
	}

	public void audioDeviceList(String devices) {
		runOnUiThread(new ActivityStringCodeRunnable(4, this, devices));
	}

	public void audioPremium(int id, int level, int flags, int extra) {
		runOnUiThread(new AudioPremiumTask(this, id, level, flags, extra, 0));
	}

	/**
	 * The audioSpatial and audioVoice methods call AudioMgr directly on the caller's thread, with
	 * no post to the UI thread.
	 */
	public void audioSpatial(float distance, boolean enabled) {
		getAudioMgr().setSpatial(distance, enabled);
	}

	public void audioVoicePause(int channel, int voiceId) {
		getAudioMgr().voicePause(channel, voiceId);
	}

	public void audioVoicePlay(int channel, int voiceId, String source, long position) {
		getAudioMgr().voicePlay(channel, voiceId, source, position);
	}

	public void audioVoiceSpatial(int channel, int voiceId, float distance, boolean enabled) {
		getAudioMgr().voiceSpatial(channel, voiceId, distance, enabled);
	}

	public void audioVoiceStop(int channel, int voiceId) {
		getAudioMgr().voiceStop(channel, voiceId);
	}

	public void audioVoiceStopAll() {
		getAudioMgr().voiceStopAll();
	}

	public void audioVoiceSync(int channel, int voiceId, String source, long position) {
		getAudioMgr().voiceSync(channel, voiceId, source, position);
	}

	public void clearZones() {
		runOnUiThread(new ActivityCodeRunnable(this, 4));
	}

	public void closeInventory() {
		runOnUiThread(new ActivityIntActionRunnable(this, 17));
	}

	public void closeTrade() {
		runOnUiThread(new ActivityIntActionRunnable(this, 10));
	}

	public void createAction(int id, String text, float x, float y, int type) {
		// Reorders for the private createAction(id, x, y, name, radius), so type ends up sent as
		// "color".
		runOnUiThread(() -> createAction(id, x, y, text, type));
	}

	public void createMarker(float x, float y) {
		runOnUiThread(() -> doCreateMarker(x, y));
	}

	/**
	 * Posts a PlayerInteractionRunnable, while the static createWaypoint sends straight away on
	 * the caller's thread.
	 */
	public void createWaypoint(int id, String name, float x, float y) {
		runOnUiThread(new PlayerInteractionRunnable(this, id, x, y, name));
	}

	public void createWheelCategory(int id, String name, int parentId, int iconId) {
		runOnUiThread(new WheelMenuTask(this, id, name, parentId, iconId, 0));
	}

	public void createWheelInteraction(int id, String name, int categoryId, int iconId) {
		runOnUiThread(new WheelMenuTask(this, id, name, categoryId, iconId, 1));
	}

	public void createZone(int id, int color, float x1, float y1, float x2, float y2, boolean enabled) {
		runOnUiThread(() -> doCreateZone(id, color, x1, y1, x2, y2, enabled));
	}

	public void deleteAction(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 2));
	}

	public void deleteBlip(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 17));
	}

	public void deleteCharacter(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 19));
	}

	public void deleteMultiProgressItem(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 13));
	}

	public void deleteWaypoint(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 28));
	}

	public void deleteWheelCategory(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 0));
	}

	public void deleteWheelInteraction(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 10));
	}

	public void deleteZone(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 4));
	}

	public void depositToBalance(int amount) {
		runOnUiThread(new ActivityIntCodeRunnable(this, amount, 22));
	}

	public void finishPhoneCall() {
		runOnUiThread(new ActivityCodeRunnable(this, 8));
	}

	public void hideAcceptButton() {
		runOnUiThread(new ActivityIntActionRunnable(this, 3));
	}

	public void hideBank() {
		runOnUiThread(new ActivityCodeRunnable(this, 1));
	}

	public void hideBarberShop() {
		runOnUiThread(new ActivityCodeRunnable(this, 0));
	}

	public void hideCharacterSelect(int id) {
		runOnUiThread(new ActivityIntCodeRunnable(this, id, 14));
	}

	public void hideClothingStore() {
		runOnUiThread(new ActivityIntActionRunnable(this, 18));
	}

	public void hideConce() {
		runOnUiThread(new ActivityIntActionRunnable(this, 16));
	}

	public void hideDeath() {
		runOnUiThread(new ActivityIntActionRunnable(this, 6));
	}

	public void hideDrivingSchool() {
		runOnUiThread(new ActivityIntActionRunnable(this, 9));
	}

	public void hideDrug() {
		runOnUiThread(new ActivityCodeRunnable(this, 22));
	}

	public void hideElevationButton() {
		runOnUiThread(new ActivityCodeRunnable(this, 25));
	}

	public void hideGarage() {
		runOnUiThread(new ActivityCodeRunnable(this, 28));
	}

	public void hideGasStation() {
		runOnUiThread(new ActivityIntActionRunnable(this, 14));
	}

	public void hideGroup() {
		runOnUiThread(new ActivityCodeRunnable(this, 5));
	}

	public void hideHealthInspector() {
		runOnUiThread(new ActivityIntActionRunnable(this, 8));
	}

	public void hideHelp() {
		runOnUiThread(new ActivityIntActionRunnable(this, 11));
	}

	public void hideJobPanel() {
		runOnUiThread(new ActivityCodeRunnable(this, 12));
	}

	public void hideListInteraction() {
		runOnUiThread(new ActivityCodeRunnable(this, 21));
	}

	public void hideLoad() {
		runOnUiThread(new ActivityCodeRunnable(this, 18));
	}

	public void hideMissionHud() {
		runOnUiThread(new ActivityCodeRunnable(this, 24));
	}

	public void hideMissions() {
		runOnUiThread(new ActivityCodeRunnable(this, 19));
	}

	public void hideMultiProgress() {
		runOnUiThread(new ActivityCodeRunnable(this, 11));
	}

	public void hideNpcInteraction() {
		runOnUiThread(new ActivityCodeRunnable(this, 17));
	}

	public void hidePoliceTablet() {
		runOnUiThread(new ActivityCodeRunnable(this, 23));
	}

	public void hideRacingHud(String data) {
		runOnUiThread(new ActivityStringCodeRunnable(1, this, data));
	}

	public void hideRg() {
		runOnUiThread(new ActivityCodeRunnable(this, 15));
	}

	public void hideShop() {
		runOnUiThread(new ActivityIntActionRunnable(this, 0));
	}

	/**
	 * Sets the decor view's system UI flags to the fixed mask 7942. It is called from onCreate, on
	 * regaining focus, and whenever the listener sees the bars come back.
	 */
	public void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(7942);
	}

	public void hideTask() {
		runOnUiThread(new ActivityIntActionRunnable(this, 19));
	}

	public void hideTimer() {
		runOnUiThread(new ActivityCodeRunnable(this, 7));
	}

	public void hideTunning() {
		runOnUiThread(new ActivityCodeRunnable(this, 20));
	}

	public void hideWar(boolean flag, String text, int value) {
		runOnUiThread(new MissionHudTask(this, flag, text, value));
	}

	/**
	 * Returns at once; each call starts its own thread.
	 */
	public void loadAndSendGif(String baseName, String directoryPath, int totalFrames, int textureId) {
		// runs on a worker thread, not on the UI thread
		new Thread(() -> sendLoadAndSendGif(totalFrames, baseName, directoryPath, textureId)).start();
	}

    /**
     * Converts any bitmap into tightly packed RGBA bytes by copying it as ARGB_8888 and reordering
     * each pixel. For example 0x80FF2010 becomes FF 20 10 80. A 100 by 50 bitmap gives 20000
     * bytes; any failure is logged and returns null.
     */
    public byte[] loadImageAsRGBA(Bitmap bmp) {
        if (bmp == null) return null;
        try {
            // The copy guarantees a 32-bit ARGB layout whatever the source config was.
            Bitmap argbBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            int width = argbBmp.getWidth();
            int height = argbBmp.getHeight();
            int total = width * height;
            int[] pixels = new int[total];
            argbBmp.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] data = new byte[total * 4];
            int i = 0, pIdx = 0;
            while (pIdx < total) {
                int p = pixels[pIdx++];
                data[i++] = (byte) ((p >> 16) & 0xFF);
                data[i++] = (byte) ((p >> 8) & 0xFF);
                data[i++] = (byte) ((p) & 0xFF);
                data[i++] = (byte) ((p >> 24) & 0xFF);
            }
            return data;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao converter a imagem em byte array: " + e.getMessage());
            return null;
        }
    }


/**
 * Base activity hosting the native game: it forwards input to native code and posts
 * UI updates requested by native code to the UI thread.
 */

    public class RawTexture extends RawData {
        public int width;
        public int height;
    }

    /**
     * Loads an image from /data or the APK assets, flips it vertically and packs it as RGBA bytes
     * with its size. If the image cannot be opened or decoded, the stack trace is printed and the
     * texture comes back with zero size and null data.
     */
    public RawTexture loadTexture(String name) {
        RawTexture rtex = new RawTexture();
        InputStream is;
        try {
            is = new FileInputStream("/data/" + name);
        } catch (Exception e) {
            is = null;
            try {
                is = getAssets().open(name);
            } catch (Exception e2) {
            }
        }
        try {

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            rtex.width = bitmap.getWidth();
            rtex.height = bitmap.getHeight();

            // decoded pixel array
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // flip the rows vertically
            int[] tmp = new int[bitmap.getWidth()];
            final int pw = bitmap.getWidth();
            final int ph = bitmap.getHeight();
            // Swaps row h with row ph - h - 1. For 5 rows, rows 0 and 4 and rows 1 and 3 swap, and
            // the middle row 2 stays.
            for (int h = 0; h < (ph >> 1); h++) {
                System.arraycopy(pixels, pw * h, tmp, 0, pw);
                System.arraycopy(pixels, pw * (ph - h - 1), pixels, pw * h, pw);
                System.arraycopy(tmp, 0, pixels, pw * (ph - h - 1), pw);
            }

            // allocate the final texture
            rtex.data = new byte[rtex.length = pixels.length * 4];

            // Same byte order as loadImageAsRGBA: red, green, blue, then alpha from the top byte.
            int i = 0;
            int j = 0;
            for (int h = 0; h < ph; h++) {
                for (int w = 0; w < pw; w++) {
                    rtex.data[j] = (byte) ((pixels[i] >> 16) & 0x0000ff); // R
                    rtex.data[j + 1] = (byte) ((pixels[i] >> 8) & 0x0000ff); // G
                    rtex.data[j + 2] = (byte) ((pixels[i]) & 0x0000ff); // B
                    rtex.data[j + 3] = (byte) ((pixels[i] >> 24) & 0x0000ff); // Alpha
                    j += 4;
                    i++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }

        return rtex;
    }

    public void lockTradeItems(int hasLocked) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasLocked, 23));
    }

    /**
     * Sleeps, swallowing any interrupt without restoring the interrupt flag.
     */
    public void mSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e1) {
        }
    }

    /**
     * Binds the context and surface to the calling thread, trying eglMakeCurrent twice before
     * giving up. On success the thread is recorded as EGL owner and the GL strings are read if
     * still missing.
     */
    public boolean makeCurrent() {
        if (eglContext == null) {
            System.out.println("eglContext is NULL");
            return false;
        }
        if (eglSurface == null) {
            System.out.println("eglSurface is NULL");
            return false;
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                System.out.println("eglMakeCurrent err: " + egl.eglGetError());
                return false;
            }
        }

        // Recorded under the lock so waitEglReleased sees the new owner.
        synchronized (eglOwnerLock) {
            eglOwner = Thread.currentThread();
        }

        GetGLExtensions();

        return true;
    }


    public void movieSetVolume(float vol) {
        if (movieMgr != null)
            movieMgr.setVolume(vol);
    }

    /**
     * The manager is created on first use with an ActivityIntActionRunnable callback.
     */
    public void movieStart(int volume, String path, int movie_width, int movie_height, long options) {
        getMovieMgr().start(volume, path, movie_width, movie_height, options);
    }

    public void movieStop() {
        if (movieMgr != null)
            movieMgr.stop();
    }

    /**
     * Creates the movie manager if needed and returns the float array from its updateTex.
     */
    public float[] movieUpdateTex() {
        return getMovieMgr().updateTex();
    }

    public void notifyJob(String status, String message) {
        runOnUiThread(new ActivityTwoStringRunnable(2, this, status, message));
    }

    public void onBankResult(boolean success, int status, String msg, double balance) {
        runOnUiThread(() -> sendOnBankResult(success, status, msg, balance));
    }

    public void onBankTransferTarget(String data) {
        runOnUiThread(new ActivityStringRunnable(29, this, data));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The Flutter engine is created, started and cached under "interfaces"
     * before super.onCreate and systemInit, because systemInit builds a fragment from that cache
     * and binds channels to the engine. On a library error only the dialog is shown.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("**** onCreate");

        if (nativeLibraryError != null) {
            super.onCreate(savedInstanceState);
            showNativeLibraryErrorDialog();
            return;
        }

        flutterEngine = new FlutterEngine(this);

        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault());

        FlutterEngineCache
                .getInstance()
                .put("interfaces", flutterEngine);

        super.onCreate(savedInstanceState);

        try {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous, so FMOD starts whether or not recording
                // is granted.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},41169 );
            }

            FMOD.init(this);

        } catch (Exception e) {
            // Exceptions and Errors from FMOD setup are only printed, and start-up continues
            // without it.
            e.getCause();
            System.out.println("** FMOD initialization failed: " + e.getMessage());
            e.printStackTrace();
        } catch (Error e) {
            System.out.println("** FMOD initialization failed with Error: " + e.getMessage());
            e.printStackTrace();
        }

        // The native init runs before the views exist.
        if (this.supportPauseResume) {
            System.out.println("Calling init(false)");
            init(false);
        }

        // create the message handler
        this.handler = new Handler();

        this.mClipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

        // initialize NvUtil and the APK file helpers
        NvUtil nvutil = NvUtil.getInstance();
        // Native helper singletons get this activity and context before systemInit.
        nvutil.setActivity(this);

        NvAPKFileHelper.getInstance().setContext(this);
        NvAPKFile apkFile = new NvAPKFile();
        apkFile.is = null;

        try {
            assetMgr = this.getAssets();
            // A missing native symbol is ignored here.
            jniNvAPKInit(assetMgr);
        } catch (UnsatisfiedLinkError err) {
        }

        this.display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fixes the game in landscape, following the sensor between the two landscape directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // systemInit sets the content view, so findViewById only works after this call.
        systemInit();
        hideSystemUI();

        View[] views = {findViewById(R.id.d_main)};

        ArrayList pendings = UiUtils.pendingItems;
        View v = views[0];
        // d_main is faded out with zero duration; the listener reacts to the animation.
        if (v != null) {
            // fade the main view out immediately
            v.animate()
                    .setDuration(0)
                    .setListener(new ViewAnimatorListener(v, 6))
                    .alpha(0.0f);
        }


        // Keeps the system bars hidden whenever they reappear.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChange(visibility));


        processCutout();
    }

    /**
     * Ends the whole process. It closes FMOD, stops the voice thread, releases the recorder's
     * capture and echo canceler, then cleans up EGL and kills its own pid, so nothing runs after
     * it.
     */
    @Override
    public void onDestroy() {
        if (nativeLibraryError != null) {
            super.onDestroy();
            return;
        }


        this.finishAndRemoveTask();

        try {
            FMOD.close();
            System.out.println("** FMOD closed successfully");
        } catch (Exception e) {
            System.out.println("** FMOD shutdown failed: " + e.getMessage());
            e.printStackTrace();
        }

        // shutdownNow interrupts a running voice job and drops queued ones before the recorder is
        // released.
        voiceExecutor.shutdownNow();

        // release the voice recorder and its audio resources
        VoiceRecorder recorder = this.voiceRecorder;
        Log.d("VoiceRecorder", "release(): called");
        // Capture is stopped before its AudioRecord is released.
        if (recorder.recording) {
            recorder.StopCapture();
        }
        AudioEffect effect = recorder.echoCanceler;
        if (effect != null) {
            effect.release();
            recorder.echoCanceler = null;
        }
        AudioRecord record = recorder.audioRecord;
        if (record != null) {
            record.release();
            recorder.audioRecord = null;
        }
        Log.d("VoiceRecorder", "release(): done");

        super.onDestroy();
        // EGL cleanup runs after super.onDestroy, just before the process is killed.
        systemCleanup();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * The camera editor gets the first look. Volume keys go to the framework only, and media keys
     * are refused. Menu and back skip the framework and go straight to the native keyEvent; other
     * keys reach native code only if the framework did not handle them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleCameraEditorKeyEvent(event)) {
            return true;
        }

        if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                return false;
            }

            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK) {
                if (super.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            int action = event.getAction();
            int unicodeChar = event.getUnicodeChar();
            int metaState = event.getMetaState();

            // VsKeys sees every key that reaches the game, before the native call.
            VsKeys.onGameKey(action, keyCode);

            return this.keyEvent(action, keyCode, unicodeChar, metaState, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (handleCameraEditorKeyEvent(event)) {
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Same routing as onKeyDown, with one addition: releasing caps lock first sends the game
     * action 3 when caps lock is now on, or 4 when it is off.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (handleCameraEditorKeyEvent(event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            // caps lock state is reported to the game as action 3 (on) or 4 (off)
            int action = event.isCapsLockOn() ? 3 : 4;
            VsKeys.onGameKey(action, KeyEvent.KEYCODE_CAPS_LOCK);
            keyEvent(action, KeyEvent.KEYCODE_CAPS_LOCK, 0, 0, event);
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // Media keys are refused on release too, so the system can handle them.
            return false;
        }

        boolean ret = super.onKeyUp(keyCode, event);
        if (ret)
            return ret;

        int action = event.getAction();
        int unicodeChar = event.getUnicodeChar();
        int metaState = event.getMetaState();

        VsKeys.onGameKey(action, keyCode);

        return this.keyEvent(action, keyCode, unicodeChar, metaState, event);
    }

    /**
     * Initialises the voice recorder after login; a failure there is logged, and the UI runnable
     * is posted anyway.
     */
    public void onLogged() {
        try {
            voiceRecorder.init();
        } catch (Throwable t) {
            Log.e("VoiceRecorder", "onLogged(): voiceRecorder.init failed", t);
        }
        runOnUiThread(new app.core.ActivityCodeRunnable(this, 27));
    }

    /**
     * The audio manager is paused with the activity; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (nativeLibraryError == null) {
            getAudioMgr().onHostPause();
        }
        super.onPause();
    }

    public void onRegistred() {
        runOnUiThread(new ActivityCodeRunnable(this, 2));
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * paused is cleared before the library check, so it stays false even when the game never
     * started.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        this.paused = false;
        super.onResume();
        if (nativeLibraryError != null) {
            return;
        }

        getAudioMgr().onHostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reports the positions of pointers 0, 1 and 2 plus the acting pointer id to native code. Two
     * fingers with id 1 lifting give pid 1, coordinates for ids 0 and 1, and 0,0 for id 2.
     * Pointers with higher ids are ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates of the pointers with IDs 0, 1 and 2
        int id0x = 0, id0y = 0, id1x = 0, id1y = 0, id2x = 0, id2y = 0;

        // Only pointers with IDs 0 to 2 are tracked
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);


            // Assign coordinates to specific IDs
            if (id == 0) {
                id0x = (int) event.getX(i);
                id0y = (int) event.getY(i);
            } else if (id == 1) {
                id1x = (int) event.getX(i);
                id1y = (int) event.getY(i);
            } else if (id == 2) {
                id2x = (int) event.getX(i);
                id2y = (int) event.getY(i);
            }
        }

        // Debug logging of action and coordinates for each pointer
        int pid = event.getPointerId(event.getActionIndex());
        // The masked action drops the pointer index bits, so pid carries which pointer acted.
        int val = event.getActionMasked();
        String logMessage = "Action: " + val +
                ", Pointer ID: " + pid +
                ", Coordinates: [" + id0x + ", " + id0y + "], " +
                "[" + id1x + ", " + id1y + "], " +
                "[" + id2x + ", " + id2y + "]";
        Log.d("onTouchEvent", logMessage);

        // Forward the touch state to native code
        this.customMultiTouchEvent(val, pid, id0x, id0y, id1x, id1y, id2x, id2y);
        // Always consumes the event, so the SurfaceView's own touch handling never runs.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            hideSystemUI();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void paySalaries() {
        runOnUiThread(new ActivityCodeRunnable(this, 6));
    }

    public void pedPreviewRefresh() {
        runOnUiThread(new CleanupTask(6));
    }

    /**
     * Wraps the two ints in a map that FrameSendTask takes to the UI thread.
     */
    public void processActionResponse(int actionId, int success) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("actionId", actionId);
        map.put("success", success);
        runOnUiThread(new FrameSendTask(this, map, 0));
    }

    /**
     * Returns a fresh access token only when a refresh token is stored and refreshSession returns
     * 1. Every other case, including exceptions, gives null. The refresh runs on the caller's
     * thread.
     */
    public String refreshToken() {
        try {
            AuthManager am = AuthManager.getInstance(this);
            String refreshToken = am.storage.getString("refresh_token", null);
            if (refreshToken != null && !refreshToken.isEmpty()) {
                int result = am.refreshSession(null);
                if (result == 1) {
                    return am.getAccessToken();
                }
            }
        } catch (Exception exception) {
        }
        return null;
    }

    public void removeInventoryItem(int itemId, boolean isMarket) {
        runOnUiThread(new ActivityIntModeBoolRunnable(itemId, 1, this, isMarket));
    }

    public void removeSubMissionHud(int hasId) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasId, 6));
    }

    public void removeTargetInventoryItem(int itemId) {
        runOnUiThread(new ActivityIntCodeRunnable(this, itemId, 21));
    }

    public void removeTradeRemoteItem(int itemId) {
        runOnUiThread(new ActivityIntCodeRunnable(this, itemId, 27));
    }

    public void removeUberVehicle(int vehicleId) {
        runOnUiThread(new ActivityIntCodeRunnable(this, vehicleId, 20));
    }

    public void restartTask() {
        runOnUiThread(new ActivityIntActionRunnable(this, 5));
    }

    public void sendReconnect() {
        runOnUiThread(new ActivityIntActionRunnable(this, 4));
    }

    public void setArenaData(int typeId, String data) {
        runOnUiThread(new ActivityNotifyRunnable(this, typeId, data, 3));
    }

    public void setBackpackMaxWeight(float value) {
        runOnUiThread(new VolumeTask(this, value, 0));
    }

    public void setBankInfo(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(13, this, data));
    }

    public void setButtonVisibility(int typeId, boolean isVisible) {
        runOnUiThread(new ActivityIntModeBoolRunnable(typeId, 0, this, isVisible));
    }

    public void setCallAccepted(boolean isAccepted) {
        runOnUiThread(new FlutterVisibilityRunnable(2, this, isAccepted));
    }

    public void setCancelEnable(boolean cancelEnable) {
        runOnUiThread(new FlutterVisibilityRunnable(5, this, cancelEnable));
    }

    public void setCategoryMissions(String data) {
        runOnUiThread(new ActivityStringRunnable(2, this, data));
    }

    public void setCheckpoint(int id, float x, float y, float z) {
        runOnUiThread(new UberVehiclePosRunnable(x, y, z, id, 2, this));
    }

    public void setClothesCategories(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(11, this, data));
    }

    public void setClothesData(String data) {
        runOnUiThread(new ActivityStringRunnable(8, this, data));
    }

    /**
     * ClientOptions is told on the caller's thread, before the UI update is posted.
     */
    public void setConnectionLostVisible(boolean show, String status, String slot) {
        ClientOptions.connectionLost(this, show, status, slot);
        runOnUiThread(new ConnectionLostRunnable(this, show, status, slot, 1));
    }

    public void setDrivingSchoolResult(int hasResult) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasResult, 25));
    }

    /**
     * Stored only; readers use getFixedWidth and getFixedHeight.
     */
    public void setFixedSize(int w, int h) {
        this.fixedWidth = w;
        this.fixedHeight = h;
    }

    /**
     * Swaps the dimensions when they contradict the orientation. Here IsPortrait returns false, so
     * 720 by 1280 becomes setWindowSize(1280, 720).
     */
    public void setGameWindowSize(int width, int height) {
        if ((this.IsPortrait() && width > height) || (!this.IsPortrait() && height > width)) {
            this.setWindowSize(height, width);
        } else {
            this.setWindowSize(width, height);
        }
    }

    public void setGasStationFuelLevel(float level) {
        runOnUiThread(new VolumeTask(this, level, 1));
    }

    public void setGroupDispatchVisible(boolean isVisible) {
        runOnUiThread(new FlutterVisibilityRunnable(7, this, isVisible));
    }

    public void setInventorySlots(int hasSlot) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasSlot, 24));
    }

    public void setItemQuantity(int id, int quantity, boolean enabled) {
        runOnUiThread(() -> sendSetItemQuantity(id, quantity, enabled));
    }

    public void setJobExp(int xp) {
        runOnUiThread(new ActivityIntCodeRunnable(this, xp, 12));
    }

    public void setMemberRole(int memberId, int roleId) {
        runOnUiThread(new JobRunnable(this, memberId, roleId, 1));
    }

    public void setMissionRewards(String data) {
        runOnUiThread(new ActivityStringRunnable(25, this, data));
    }

    public void setMissionTasks(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(12, this, data));
    }

    public void setMultiProgress(int value, int display) {
        runOnUiThread(new JobRunnable(this, value, display, 2));
    }

    /**
     * The frame is looked up before posting, so sendPauseState never finds it null.
     */
    public void setPauseState(boolean isOpen) {
        if (mAndroidUI == null) {
            mAndroidUI = (FrameLayout) findViewById(R.id.ui_layout);
        }
        runOnUiThread(new FlutterVisibilityRunnable(4, this, isOpen));
    }

    public void setPlayerActionsBlocked(boolean isBlocked) {
        runOnUiThread(new FlutterVisibilityRunnable(6, this, isBlocked));
    }

    public void setPlayerGender(boolean isGender) {
        runOnUiThread(new FlutterVisibilityRunnable(3, this, isGender));
    }

    public void setPlayerInfo(String data) {
        runOnUiThread(new ActivityStringRunnable(0, this, data));
    }

    public void setPlayerInfoTablet(String data) {
        runOnUiThread(new ActivityStringRunnable(21, this, data));
    }

    public void setPlayerServer(String data) {
        runOnUiThread(new ActivityStringRunnable(24, this, data));
    }

    /**
     * The posted runnable carries all four floats.
     */
    public void setPlayerTransform(float x, float y, float z, float r) {
        runOnUiThread(new PlayerTransformRunnable(this, x, y, z, r, 1));
    }

    public void setPlayerWeaponState(int state) {
        runOnUiThread(new ActivityIntCodeRunnable(this, state, 29));
    }

    public void setRacingData(String data) {
        runOnUiThread(new ActivityStringRunnable(19, this, data));
    }

    public void setRacingHudProgress(int checkpoint, int totalCheckpoints) {
        runOnUiThread(new JobRunnable(this, checkpoint, totalCheckpoints, 4));
    }

    public void setRacingHudStandings(String data) {
        runOnUiThread(new ActivityStringRunnable(27, this, data));
    }

    public void setRacingPlayerInfo(String data) {
        runOnUiThread(new ActivityStringRunnable(4, this, data));
    }

    public void setRacingQueueInfo(boolean isInQueue, int minutes, int seconds, int remaining) {
        runOnUiThread(() -> sendRacingQueueInfo(isInQueue, minutes, seconds, remaining));
    }

    public void setRacingRaceFound(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(6, this, data));
    }

    public void setRacingRanking(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(5, this, data));
    }

    public void setSafeZoneStatus(boolean inSafeZone) {
        runOnUiThread(new FlutterVisibilityRunnable(8, this, inSafeZone));
    }

    public void setServiceStatus(boolean isOnDuty) {
        runOnUiThread(new FlutterVisibilityRunnable(1, this, isOnDuty));
    }

    public void setTimerSeconds(int hasSecond) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasSecond, 16));
    }

    public void setTradeRemoteMoney(int money, int uncutMoney) {
        runOnUiThread(new JobRunnable(this, money, uncutMoney, 0));
    }

    public void setUberEarnings(double value) {
        runOnUiThread(new BankBalanceRunnable(this, value, 2));
    }

    /**
     * Reaches sendUberInfo by position, so the two doubles become rating and earnings and the
     * strings become category, categories and step.
     */
    public void setUberInfo(boolean enabled, double x, double y, String name, String plate, boolean allow, String slot) {
        runOnUiThread(() -> sendUberInfo(enabled, x, y, name, plate, allow, slot));
    }

    public void setUberStep(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(3, this, data));
    }

    public void setVisibilityHudItem(int enabled, boolean allow) {
        runOnUiThread(new ActivityIntModeBoolRunnable(enabled, 2, this, allow));
    }

    public void setWarGroupStatus(int groupId, double prize, boolean allow, int points, int rank) {
        runOnUiThread(() -> sendWarGroupStatus(groupId, prize, allow, points, rank));
    }

    public void setWeaponInfo(int weaponId, int ammo, int clip) {
        runOnUiThread(new AudioConnectedTask(this, weaponId, ammo, clip, 1));
    }

    public void setid(String data) {
        runOnUiThread(new ActivityStringRunnable(23, this, data));
    }


	public void showBarberShop(String json) {
		runOnUiThread(new ActivityStringRunnable(20, this, json));
	}

	public void showConce(String json) {
		runOnUiThread(new ActivityStringRunnable(16, this, json));
	}

	public void showPlayerInteraction(String interactionsJson, float x, float y, int playerId) {
		runOnUiThread(new PlayerInteractionRunnable(this, interactionsJson, x, y, playerId));
	}

	public void showInteractionList(String json) {
		runOnUiThread(new ActivityStringCodeRunnable(8, this, json));
	}

	public void showCharacterSelect(String json) {
		runOnUiThread(new ActivityStringCodeRunnable(2, this, json));
	}

	public void showGasStation(String payload, float x, float y) {
		runOnUiThread(new GasStationRunnable(this, payload, x, y, 0));
	}

	public void startDarkTransition(int code) {
		runOnUiThread(new ActivityIntCodeRunnable(this, code, 7));
	}

	public void unlockCharacterSlot(int slotToken) {
		runOnUiThread(new ActivityIntCodeRunnable(this, slotToken, 11));
	}

	public void showCharacterCreator() {
		runOnUiThread(new ActivityIntActionRunnable(this, 2));
	}

	/**
	 * Native method.
	 */
	public native void notifyChange(String key, int value);

	public void showElevationButton(int buttonId) {
		runOnUiThread(new ActivityIntCodeRunnable(this, buttonId, 5));
	}

	public void updateElevationButton(int state) {
		runOnUiThread(new ActivityIntCodeRunnable(this, state, 26));
	}

	public void showNpcInteraction(String json) {
		runOnUiThread(new ActivityStringCodeRunnable(0, this, json));
	}

	public void showJobAgency(String json) {
		runOnUiThread(new ActivityStringRunnable(13, this, json));
	}

	public void showMissions(String json) {
		runOnUiThread(new ActivityStringRunnable(12, this, json));
	}

	public void showTask(int step) {
		runOnUiThread(new ActivityIntCodeRunnable(this, step, 3));
	}

	public void showMissionHud(String json) {
		runOnUiThread(new ActivityStringRunnable(15, this, json));
	}

	public void showClothingStore() {
		runOnUiThread(new ActivityCodeRunnable(this, 16));
	}

	public void showTunning(String json) {
		runOnUiThread(new ActivityStringCodeRunnable(7, this, json));
	}

	public void showRg(String json) {
		runOnUiThread(new ActivityStringRunnable(7, this, json));
	}

	public void showRealEstate(String json) {
		runOnUiThread(new ActivityStringRunnable(26, this, json));
	}

	public void showDrivingSchool(String json) {
		runOnUiThread(new ActivityStringRunnable(14, this, json));
	}

	public void startPhoneCall(String caller, String number) {
		runOnUiThread(new ActivityTwoStringRunnable(3, this, caller, number));
	}

	public void showRacingHud(String json) {
		runOnUiThread(new ActivityStringRunnable(5, this, json));
	}

	public void showIncomingCall(String caller, String number) {
		runOnUiThread(new ActivityTwoStringRunnable(0, this, caller, number));
	}

	public void showWar(String json) {
		runOnUiThread(new ActivityStringRunnable(10, this, json));
	}

	public void showTrade(String json) {
		runOnUiThread(new ActivityStringRunnable(11, this, json));
	}

	public void showGroup(String json) {
		runOnUiThread(new ActivityStringRunnable(28, this, json));
	}

	public void showContract(String json) {
		runOnUiThread(new ActivityStringRunnable(17, this, json));
	}

	public void showPhoneNotify(int type, String title) {
		runOnUiThread(new ActivityNotifyRunnable(this, type, title, 1));
	}

	public void showNotify(int type, String title, String text) {
		runOnUiThread(new ActivityNotifyOfferRunnable(type, this, title, text));
	}

	public void showOffer(String title, String text, int type) {
		runOnUiThread(new ActivityNotifyOfferRunnable(type, 1, this, title, text));
	}

	public void showTargetInventory(String title, int id) {
		runOnUiThread(new ActivityNotifyRunnable(this, title, id, 2));
	}

	public void showJobPanel(String title, String text) {
		runOnUiThread(new ActivityTwoStringRunnable(1, this, title, text));
	}

	public void showHealthInspector(String json) {
		runOnUiThread(new ActivityStringRunnable(1, this, json));
	}

	public void showTimer(String title, int total) {
		runOnUiThread(new ActivityNotifyRunnable(this, title, total, 0));
	}

	public void showMultiProgress(int id, String text, int seconds) {
		runOnUiThread(new MultiProgressRunnable(this, id, text, seconds, 0));
	}

	public void updateAction(int id, String text, int seconds) {
		runOnUiThread(new MultiProgressRunnable(this, id, text, seconds, 1));
	}

	public void showCharacterEditor() {
		runOnUiThread(new ActivityCodeRunnable(this, 29));
	}

	public void updateBankBalance(double amount) {
		runOnUiThread(new BankBalanceRunnable(this, amount, 0));
	}

	public void uberRideOffer(double startX, double startY, double endX, double endY, String passengerData,
			double fare) {
		runOnUiThread(() -> doUberRideOffer(startX, startY, endX, endY, passengerData, fare));
	}

	public void uberRideAcceptedPassenger(String json) {
		runOnUiThread(new ActivityStringRunnable(22, this, json));
	}

	public void updateUberVehiclePos(int id, float x, float y, float z) {
		runOnUiThread(new UberVehiclePosRunnable(x, y, z, id, 0, this));
	}

	public void showShop(String json) {
		runOnUiThread(new ActivityStringRunnable(3, this, json));
	}

	public void withdrawFromBalance(int amount) {
		runOnUiThread(new ActivityIntCodeRunnable(this, amount, 18));
	}

	public void showBank(String arg1, String arg2, int type, String arg4) {
		runOnUiThread(new BankDialogRunnable(this, arg1, arg2, type, arg4));
	}

	public void showDrug(int count) {
		runOnUiThread(new ActivityIntCodeRunnable(this, count, 15));
	}

	public void showDeath(String arg1, String arg2, int arg3) {
		runOnUiThread(new ActivityNotifyOfferRunnable(arg3, 2, this, arg1, arg2));
	}

	public void showPoliceTablet(int playerId) {
		runOnUiThread(new ActivityIntCodeRunnable(this, playerId, 1));
	}

	public void uberRideFinalized() {
		runOnUiThread(new ActivityIntActionRunnable(this, 15));
	}

	public void uberRideCanceled() {
		runOnUiThread(new ActivityCodeRunnable(this, 3));
	}

	public void showJob(int arg1, int arg2) {
		runOnUiThread(new JobRunnable(this, arg1, arg2, 3));
	}

	/**
	 * Landscape is assumed; setGameWindowSize relies on this.
	 */
	public boolean IsPortrait() {
		return false;
	}

	public void showAcceptButton() {
		runOnUiThread(new ActivityIntActionRunnable(this, 1));
	}

	public void updateSpeedometerInfo(int speed, int fuel, boolean doors, boolean engine, int cause, int petrol) {
		runOnUiThread(() -> doUpdateSpeedometerInfo(speed, fuel, doors, engine, cause, petrol));
	}

	public void showFisherJob(float fishX, float fishY, float angle, float depth, int distance, int power) {
		runOnUiThread(() -> sendShowFisherJob(fishX, fishY, angle, depth, distance, power));
	}

	public void showLockpick(int arg1, int arg2, float arg3) {
		runOnUiThread(() -> sendShowLockpick(arg1, arg2, arg3));
	}

	public void showGarage(boolean isOffer, boolean isFisher) {
		runOnUiThread(() -> sendShowGarage(isOffer, isFisher));
	}

	/**
	 * Plays the full numbered frame sequence into the given texture, from index 0 to TOTAL_FRAMES.
	 */
	public void startGifAnimation(int index) {
		loadAndSendGif(BASE_FILENAME, GIF_FOLDER_PATH, TOTAL_FRAMES, index);
	}

	/**
	 * Starts or stops copying the SurfaceView at half size every 16 ms and sending each frame to
	 * Flutter as JPEG. Only one copy is in flight at a time, and stopping removes the loop and
	 * drops the bitmap.
	 */
	public void streamGameFrames(boolean enable) {
		if (enable && !isStreaming) {
			isStreaming = true;
			copyInFlight = false;
			int width = mSurfaceView.getWidth();
			int height = mSurfaceView.getHeight();
			// Zero-sized views cannot be copied, so streaming is refused and the flag is reset.
			if (width > 0 && height > 0) {
				// Frames are copied at half resolution
				frameBmp = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
				// Each run skips the copy if one is pending, the surface is invalid or the bitmap
				// is gone, but still reposts while streaming.
				frameRunnable = new Runnable() {
					@Override
					public void run() {
						if (!NvEventQueueActivity.isStreaming(NvEventQueueActivity.this)) {
							return;
						}
						Bitmap bitmap = NvEventQueueActivity.getFrameBmp(NvEventQueueActivity.this);
						if (!NvEventQueueActivity.accessCopyInFlight(NvEventQueueActivity.this)
								&& NvEventQueueActivity.checkSurfaceValid(NvEventQueueActivity.this) && bitmap != null
								&& !bitmap.isRecycled()) {
							// Claimed before the request so the next 16 ms tick cannot start a
							// second copy.
							NvEventQueueActivity.writeCopyInFlight(NvEventQueueActivity.this, true);
							try {
								PixelCopy.request(NvEventQueueActivity.getSurfaceViewField(NvEventQueueActivity.this), bitmap,
										copyResult -> {
											// Result 0 is success. The bitmap must still be the
											// current frameBmp, so a copy that completes after a
											// stop or restart is discarded.
											if (NvEventQueueActivity.isStreaming(NvEventQueueActivity.this) && copyResult == 0
													&& bitmap == NvEventQueueActivity.getFrameBmp(NvEventQueueActivity.this)
													&& !bitmap.isRecycled()) {
												NvEventQueueActivity.forwardFrameToFlutter(NvEventQueueActivity.this, bitmap);
											} else if (copyResult != 0) {
												Log.e("streamGameFrames", "PixelCopy failed with result: " + copyResult);
											}
											// Released on every outcome, success or failure.
											NvEventQueueActivity.writeCopyInFlight(NvEventQueueActivity.this, false);
										},
										NvEventQueueActivity.getFrameHandler(NvEventQueueActivity.this));
							} catch (IllegalArgumentException e) {
								// A rejected request releases the claim at once, so the next tick
								// may try again.
								NvEventQueueActivity.writeCopyInFlight(NvEventQueueActivity.this, false);
								Log.e("streamGameFrames", "PixelCopy request failed: " + e.getMessage());
							}
						}
						if (NvEventQueueActivity.isStreaming(NvEventQueueActivity.this)) {
							NvEventQueueActivity.getFrameHandler(NvEventQueueActivity.this).postDelayed(this, 16L);
						}
					}
				};
				frameHandler.post(frameRunnable);
			} else {
				Log.e("streamGameFrames", "Invalid view dimensions");
				isStreaming = false;
			}
		} else if (!enable && isStreaming) {
			isStreaming = false;
			Runnable frameRunnable = this.frameRunnable;
			if (frameRunnable != null) {
				frameHandler.removeCallbacks(frameRunnable);
			}
			frameBmp = null;
		}
	}

	/**
	 * Presents the frame unless swaps are being skipped. A skipped swap counts as success. The
	 * result is false with no surface, or when eglSwapBuffers fails and its error is printed.
	 */
	public boolean swapBuffers() {
		int skip = SwapBufferSkip;
		if (skip > 0) {
			SwapBufferSkip = skip - 1;
			System.out.println("swapBuffer wait");
			return true;
		}
		EGLSurface eglSurface = this.eglSurface;
		if (eglSurface == null) {
			System.out.println("eglSurface is NULL");
			return false;
		}
		if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
			System.out.println("eglSwapBufferrr: " + egl.eglGetError());
			return false;
		}
		return true;
	}

	/**
	 * Called from onDestroy.
	 */
	public void systemCleanup() {
		cleanupEGL();
	}

	/**
	 * Builds the game screen. It sets the layout, wires the SurfaceView for key and touch input,
	 * attaches a transparent Flutter fragment to the cached engine, creates the voice recorder,
	 * starts the resume thread, adds the surface callback and installs the Dart call handler.
	 * Always returns true.
	 */
	public boolean systemInit() {
		System.out.println("ln systemInit");
		setContentView(R.layout.main_render_screen);
		CefOverlayManager.init(this);
		SurfaceView view = (SurfaceView) findViewById(R.id.main_sv);
		// Asks the system to hold steady performance while this window is shown.
		getWindow().setSustainedPerformanceMode(true);
		mSurfaceView = view;
		mAndroidUI = (FrameLayout) findViewById(R.id.ui_layout);
		applyPlayerTraceId();
		blurGame = new ImageView(this);
		SurfaceHolder holder = view.getHolder();
		// Must run before initEGL, which reads trueColor to choose the colour sizes.
		trueColor = readTrueColorSetting();
		if (trueColor) {
			// Surface format 2 is applied only in true colour mode, alongside the 8-8-8 EGL
			// request.
			holder.setFormat(2);
		}
		holder.setType(2);
		holder.setKeepScreenOn(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Focus is requested so that hardware keys reach the surface's key listener.
		view.setOnKeyListener((v, keyCode, event) -> onSurfaceKey(v, keyCode, event));
		mSurfaceView.setOnTouchListener(this);
		new Dialog(this);
		new FlutterBridgeInitializer(this, flutterEngine);
		// Texture render mode with transparency lets the game surface show through the Flutter UI.
		FlutterFragment.CachedEngineFragmentBuilder builder = FlutterFragment.withCachedEngine("interfaces");
		builder.renderMode(RenderMode.texture);
		builder.transparencyMode(TransparencyMode.transparent);
		FlutterFragment fragment = builder.build();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.interfaces_frame, fragment);
		// commitNow attaches the fragment synchronously, so it exists before systemInit returns.
		transaction.commitNow();
		voiceRecorder = new VoiceRecorder(this);
		// The resume thread waits for a cached holder, so starting it before the callback is added
		// is harmless.
		DoResumeEvent();
		holder.addCallback(new SurfaceStateCallback(this));
		// Dart calls on the game channel go to MethodChannelCallHandler with code 22.
		new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
				.setMethodCallHandler(new MethodChannelCallHandler(this, 22));
		ConnectionDiagnostics.attach(this);
		return true;
	}

	/**
	 * Detaches any context from the calling thread; only a successful detach releases EGL
	 * ownership.
	 */
	public boolean unMakeCurrent() {
		EGL10 egl = this.egl;
		EGLDisplay eglDisplay = this.eglDisplay;
		EGLSurface surface = EGL10.EGL_NO_SURFACE;
		if (!egl.eglMakeCurrent(eglDisplay, surface, surface, EGL10.EGL_NO_CONTEXT)) {
			System.out.println("egl(Un)MakeCurrent err: " + this.egl.eglGetError());
			return false;
		}
		releaseEglOwner();
		return true;
	}

	/**
	 * ClientOptions is updated on the caller's thread, and the status text is then posted to the
	 * UI thread.
	 */
	public void updateLoadInfo(String status) {
		ClientOptions.status(this, status);
		ClientOptions.showGame(this);
		runOnUiThread(new ActivityStringRunnable(9, this, status));
	}

	/**
	 * Reports surface size changes to the native setWindowSize and keeps the screen on when the
	 * surface appears. surfaceDestroyed does nothing.
	 */
	public class SurfaceStateCallback implements SurfaceHolder.Callback {
		private final NvEventQueueActivity nvEventQueueActivity;

		public SurfaceStateCallback(NvEventQueueActivity nvEventQueueActivity) {
			this.nvEventQueueActivity = nvEventQueueActivity;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			nvEventQueueActivity.setWindowSize(width, height);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			holder.setKeepScreenOn(true);
			// Here the activity itself is passed to jniNvAPKInit, while onCreate passes the
			// AssetManager.
			nvEventQueueActivity.jniNvAPKInit(nvEventQueueActivity);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	/**
	 * Native method; returns whether the camera editor accepted the key state.
	 */
	public native boolean cameraEditorSetKeyState(int key, boolean pressed);

	/**
	 * Shows or hides the Flutter UI, logging each change of state. A repeat of the same state
	 * within 2 s is dropped: true at 1000 ms is sent, true again at 2500 ms is dropped, and true
	 * at 3200 ms is sent. Without an engine it only logs.
	 */
	public void setFlutterVisible(boolean visible) {
		if (flutterEngine == null) {
			Log.i("WellalinHudState", String.valueOf(visible));
			return;
		}

		final int st = visible ? 2 : 1;
		final long now = android.os.SystemClock.uptimeMillis();

		// Repeated identical states are throttled to one every 2 seconds
		if (vsFlutterVisLast == st) {
			// A dropped repeat does not update vsFlutterVisAt, so the 2 s window counts from the
			// last accepted call.
			if ((now - vsFlutterVisAt) < 2000L) return;
		} else {
			Log.i("WellalinHudState", String.valueOf(visible));
		}
		vsFlutterVisLast = st;
		vsFlutterVisAt = now;

		runOnUiThread(new FlutterVisibilityRunnable(0, this, visible));
	}

    private native void nativeSetEmulator(boolean isEmulator);

    private native void sendCommand(String command);

    public native boolean accelerometerEvent(float x, float y, float z);

    public native void applyTextureToObject(byte[] data, int width, int height, int objectId);

    public native void changeConnection(boolean connected);

    public native void cleanup();

    public native boolean customMultiTouchEvent(int action, int pointerCount, int x0, int y0, int x1, int y1,
            int x2, int y2);

    public native void imeClosed();

    public native boolean init(boolean flag);

    public native void jniNvAPKInit(Object context);

    public native boolean keyEvent(int action, int keyCode, int unicodeChar, int metaState, KeyEvent event);

    public native void lowMemoryEvent();

    public native boolean multiTouchEvent(int action, int pointerCount, int x0, int y0, int x1, int y1,
            MotionEvent event);

    public native boolean multiTouchEvent4(int action, int pointerCount, int x0, int y0, int x1, int y1, int x2,
            int y2, int x3, int y3, MotionEvent event);

    public native void nativeAudioLocalPlayback(boolean enabled);

    public native void nativeMovieFrameAvailable();

    public native void nvAcquireTimeExtension();

    public native long nvGetSystemTime();

    /**
     * Sensor callbacks are required by SensorEventListener, but both ignore every event.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public native void onClickButton(int buttonId);

    @Override
    public void onSensorChanged(SensorEvent event) {}

    public native void pauseEvent();

    public native void postCleanup();

    public native boolean processTouchpadAsPointer(ViewParent parent, boolean isPointer);

    public native void quitAndWait();

    public native void resumeEvent();

    public native void setWindowSize(int width, int height);

    public native void togglePlayer(int state);

    public native boolean touchEvent(int action, int x, int y, MotionEvent event);

    /**
     * Reading "ip" first runs ClientOptions.prepareServer; every key is then read from Storage.
     */
    public String getString(final String key) {
        if ("ip".equals(key)) {
            ClientOptions.prepareServer();
        }

        return Storage.getString(this, key);
    }

    /**
     * These three lambdas post to the UI thread and reach the private senders through the static
     * bridges.
     */
    public void updateHudInfo(int first, int second, int third, int fourth) {
        runOnUiThread(() -> callUpdateHudInfo(this, first, second, third, fourth));
    }

    public void setPlayerCoins(int coins) {
        runOnUiThread(() -> callSetPlayerCoins(this, coins));
    }

    public void setPlayerMoney(int money) {
        runOnUiThread(() -> callSetPlayerMoney(this, money));
    }

    /**
     * hideProgress and hideProgress2 both hide the same overlay progress, and do nothing when no
     * overlay instance exists.
     */
    public void hideProgress() {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideUiKitProgress();
        }
    }

    public void hideProgress2() {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideUiKitProgress();
        }
    }

    /**
     * Shown for a fixed 3000 ms; showProgress below passes the caller's duration instead.
     */
    public void showProgress2(String text, boolean flag) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.showUiKitProgress(text, 3000);
        }
    }

    public void showProgress(String text, int duration, boolean flag) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.showUiKitProgress(text, duration);
        }
    }

    /**
     * Updates the overlay's progress value, if an overlay instance exists.
     */
    public void updateProgress2(double progress) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.updateUiKitProgress(progress);
        }
    }
}
