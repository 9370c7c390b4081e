package com.jalnozo.devtech;
import app.core.ActivityCodeRunnable;
import app.core.ActivityIntActionRunnable;
import app.core.ActivityIntCodeRunnable;
import app.core.ActivityNotifyOfferRunnable;
import app.core.ActivityNotifyRunnable;
import app.core.ActivityStringCodeRunnable;
import app.core.ActivityStringRunnable;
import app.core.ActivityTwoStringRunnable;
import app.core.BankBalanceRunnable;
import app.core.BankDialogRunnable;
import app.core.FlutterBridgeInitializer;
import app.core.FlutterVisibilityRunnable;
import app.core.GasStationRunnable;
import app.core.JobRunnable;
import app.core.MethodChannelCallHandler;
import app.core.MultiProgressRunnable;
import app.core.PlayerInteractionRunnable;
import app.core.UberVehiclePosRunnable;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.core.ConnectionDiagnostics;
import com.wellalin.online.core.Storage;
import com.wellalin.online.gui.dialogs.Dialog;
import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.voice.VoiceRecorder;

import id.sidecity.launcher.R;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Activity that bridges the native engine and the Android UI. The public show and update methods
 * queue their work with runOnUiThread, so they can be called from any thread.
 */
public abstract class NvEventQueueActivity extends AppCompatActivity implements View.OnTouchListener,
        SensorEventListener {

    public class RawData {
        public byte data[];
        public int length;
    }

    public class RawTexture extends RawData {
        public int width;
        public int height;
    }

	private final Handler frameHandler;
	private boolean isStreaming;
	private Bitmap frameBmp;
	private volatile boolean copyInFlight;
	private ImageView blurGame;
	private FlutterEngine flutterEngine;
	private Runnable frameRunnable;
	private VoiceRecorder voiceRecorder;
	FrameLayout mAndroidUI = null;
	EGL10 egl = null;
	protected EGLSurface eglSurface = null;
	protected EGLDisplay eglDisplay = null;
	private SurfaceView mSurfaceView = null;
	protected boolean trueColor = false;

	/**
	 * The integer passed to each runnable selects the action within that runnable class only. The
	 * same number means different things in different classes, for example 16 here and 16 in
	 * ActivityCodeRunnable.
	 */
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

	/**
	 * showNotify, showOffer and showDeath share one runnable class. The constructor overload and
	 * the second int decide which kind is shown.
	 */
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
		runOnUiThread(() -> uberRideOfferOnUi(startX, startY, endX, endY, passengerData, fare));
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

	public boolean IsPortrait() {
		return false;
	}

	public void showAcceptButton() {
		runOnUiThread(new ActivityIntActionRunnable(this, 1));
	}

	public void updateSpeedometerInfo(int speed, int fuel, boolean doors, boolean engine, int cause, int petrol) {
	}

	public void showFisherJob(float fishX, float fishY, float angle, float depth, int distance, int power) {
		runOnUiThread(() -> showFisherJobOnUi(fishX, fishY, angle, depth, distance, power));
	}

	public void showLockpick(int arg1, int arg2, float arg3) {
		runOnUiThread(() -> showLockpickOnUi(arg1, arg2, arg3));
	}

	public void showGarage(boolean isOffer, boolean isFisher) {
		runOnUiThread(() -> showGarageOnUi(isOffer, isFisher));
	}

	public void startGifAnimation(int index) {
		loadAndSendGif("YOUR_GIF_API_KEY",
				"/storage/emulated/0/Android/data/com.vicesidev2/files/gif/", 911, index);
	}

	public void streamGameFrames(boolean enable) {
		// Enabling while already streaming and disabling while stopped both do nothing, so
		// repeated calls cannot start a second loop.
		if (enable && !isStreaming) {
			isStreaming = true;
			// Cleared on each fresh start so a flag left set by a copy from an earlier session
			// cannot block the first request of this one.
			copyInFlight = false;
			int width = mSurfaceView.getWidth();
			int height = mSurfaceView.getHeight();
			if (width > 0 && height > 0) {
				// Frames are copied at half resolution
				frameBmp = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
				frameRunnable = new Runnable() {
					@Override
					public void run() {
						if (!NvEventQueueActivity.isStreaming(NvEventQueueActivity.this)) {
							return;
						}
						Bitmap bitmap = NvEventQueueActivity.getFrameBmp(NvEventQueueActivity.this);
						// At most one copy is outstanding. A new request is issued only after the
						// previous callback has cleared copyInFlight, so slow copies lower the
						// frame rate instead of queuing up.
						if (!NvEventQueueActivity.isCopyInFlight(NvEventQueueActivity.this)
								&& NvEventQueueActivity.invokeIsSurfaceValid(NvEventQueueActivity.this) && bitmap != null
								&& !bitmap.isRecycled()) {
							NvEventQueueActivity.setCopyInFlight(NvEventQueueActivity.this, true);
							try {
								PixelCopy.request(NvEventQueueActivity.getSurfaceViewField(NvEventQueueActivity.this), bitmap,
										copyResult -> {
											// The identity check drops copies that finish after
											// streaming was stopped or restarted, since a stop
											// sets frameBmp to null and a restart allocates a new
											// bitmap. A result of 0 is PixelCopy.SUCCESS.
											if (NvEventQueueActivity.isStreaming(NvEventQueueActivity.this) && copyResult == 0
													&& bitmap == NvEventQueueActivity.getFrameBmp(NvEventQueueActivity.this)
													&& !bitmap.isRecycled()) {
												NvEventQueueActivity.dispatchFrameToFlutter(NvEventQueueActivity.this, bitmap);
											} else if (copyResult != 0) {
												Log.e("streamGameFrames", "PixelCopy failed with result: " + copyResult);
											}
											// Cleared on every outcome, or no further request
											// would ever be made.
											NvEventQueueActivity.setCopyInFlight(NvEventQueueActivity.this, false);
										},
										NvEventQueueActivity.getFrameHandler(NvEventQueueActivity.this));
							} catch (IllegalArgumentException e) {
								// When request throws, no callback will arrive, so the flag has to
								// be cleared here.
								NvEventQueueActivity.setCopyInFlight(NvEventQueueActivity.this, false);
								Log.e("streamGameFrames", "PixelCopy request failed: " + e.getMessage());
							}
						}
						if (NvEventQueueActivity.isStreaming(NvEventQueueActivity.this)) {
							// Re-posted about every 16 ms, roughly 60 ticks per second, whether or
							// not a copy was started on this tick.
							NvEventQueueActivity.getFrameHandler(NvEventQueueActivity.this).postDelayed(this, 16L);
						}
					}
				};
				frameHandler.post(frameRunnable);
			} else {
				Log.e("streamGameFrames", "Invalid view dimensions");
				// Resetting the flag lets a later enable call retry once the view has a size.
				isStreaming = false;
			}
		} else if (!enable && isStreaming) {
			isStreaming = false;
			Runnable frameRunnable = this.frameRunnable;
			if (frameRunnable != null) {
				// Removes the pending tick. A copy already in flight still calls back, but it
				// finds isStreaming false and its bitmap no longer current.
				frameHandler.removeCallbacks(frameRunnable);
			}
			frameBmp = null;
		}
	}

	public boolean swapBuffers() {
		// While SwapBufferSkip is positive, each call uses up one skip and reports success without
		// presenting. A value of 3 skips the next three swaps.
		int skip = SwapBufferSkip;
		if (skip > 0) {
			SwapBufferSkip = skip - 1;
			System.out.println("swapBuffer wait");
			return true;
		}
		EGLSurface eglSurface = this.eglSurface;
		if (eglSurface == null) {
			System.out.println("eglSurface is NULL");
			// Returning false here and on a failed swap tells the caller that no frame was
			// presented.
			return false;
		}
		if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
			System.out.println("eglSwapBufferrr: " + egl.eglGetError());
			return false;
		}
		return true;
	}

	public void systemCleanup() {
		cleanupEGL();
	}

	public boolean systemInit() {
		System.out.println("ln systemInit");
		// The layout must be set before the findViewById lookups below, which would otherwise
		// return null.
		setContentView(R.layout.main_render_screen);
		CefOverlayManager.init(this);
		SurfaceView view = (SurfaceView) findViewById(R.id_2.main_sv);
		getWindow().setSustainedPerformanceMode(true);
		mSurfaceView = view;
		mAndroidUI = (FrameLayout) findViewById(R.id_2.ui_layout);
		applyPlayerTraceId();
		blurGame = new ImageView(this);
		SurfaceHolder holder = view.getHolder();
		trueColor = readTrueColorSetting();
		if (trueColor) {
			holder.setFormat(2);
		}
		holder.setType(2);
		holder.setKeepScreenOn(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener((v, keyCode, event) -> onSystemKey(v, keyCode, event));
		mSurfaceView.setOnTouchListener(this);
		new Dialog(this);
		new FlutterBridgeInitializer(this, flutterEngine);
		// The fragment uses a FlutterEngine cached under "interfaces", which must already be in
		// the engine cache. Texture rendering with a transparent background lets the game surface
		// show through the Flutter UI.
		FlutterFragment.CachedEngineFragmentBuilder builder = FlutterFragment.withCachedEngine("interfaces");
		builder.renderMode(RenderMode.texture);
		builder.transparencyMode(TransparencyMode.transparent);
		FlutterFragment fragment = builder.build();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id_2.interfaces_frame, fragment);
		// commitNow attaches the fragment synchronously, before the resume event and the surface
		// callback below.
		transaction.commitNow();
		voiceRecorder = new VoiceRecorder(this);
		DoResumeEvent();
		// Registered after the resume event. surfaceCreated then starts native init, and
		// surfaceChanged passes the size on.
		holder.addCallback(new SurfaceStateCallback(this));
		// flutterEngine must be non-null by this point, or this line throws NullPointerException.
		new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "style.com/game")
				.setMethodCallHandler(new MethodChannelCallHandler(this, 22));
		ConnectionDiagnostics.attach(this);
		return true;
	}

	public boolean unMakeCurrent() {
		EGL10 egl = this.egl;
		EGLDisplay eglDisplay = this.eglDisplay;
		EGLSurface surface = EGL10.EGL_NO_SURFACE;
		// Binding EGL_NO_SURFACE with EGL_NO_CONTEXT detaches the context from the calling thread.
		if (!egl.eglMakeCurrent(eglDisplay, surface, surface, EGL10.EGL_NO_CONTEXT)) {
			System.out.println("egl(Un)MakeCurrent err: " + this.egl.eglGetError());
			return false;
		}
		// releaseEglOwner runs only after the detach succeeds. On failure the EGL error is logged
		// and false is returned.
		releaseEglOwner();
		return true;
	}

	public void updateLoadInfo(String status) {
		// The client options are updated before the status text is queued for the UI thread.
		ClientOptions.status(this, status);
		ClientOptions.showGame(this);
		runOnUiThread(new ActivityStringRunnable(9, this, status));
	}

	public class SurfaceStateCallback implements SurfaceHolder.Callback {
		private final NvEventQueueActivity nvEventQueueActivity;

		public SurfaceStateCallback(NvEventQueueActivity nvEventQueueActivity) {
			this.nvEventQueueActivity = nvEventQueueActivity;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			nvEventQueueActivity.setWindowSize(width, height);
		}

		/**
		 * Runs for every new surface, so native init is called again whenever the surface is
		 * recreated.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			holder.setKeepScreenOn(true);
			nvEventQueueActivity.jniNvAPKInit(nvEventQueueActivity);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	public native boolean cameraEditorSetKeyState(int key, boolean pressed);

	public void setFlutterVisible(boolean visible) {
		// Without an engine the request is only logged, and the throttle state is left untouched.
		if (flutterEngine == null) {
			Log.i("WellalinHudState", String.valueOf(visible));
			return;
		}

		// 1 and 2 encode hidden and visible. The field starts at 0, so the first call that reaches
		// here always goes through.
		final int st = visible ? 2 : 1;
		// uptimeMillis is immune to wall-clock changes, but it does not advance during deep sleep.
		final long now = android.os.SystemClock.uptimeMillis();

		// Repeated identical states are throttled to one every 2 seconds
		if (vsFlutterVisLast == st) {
			// For example, hidden at 1000 ms passes, hidden again at 2500 ms is dropped, and
			// hidden at 3100 ms passes. A change of state passes at once. The timestamp moves only
			// when a call passes, so dropped calls do not extend the window.
			if ((now - vsFlutterVisAt) < 2000L) return;
		} else {
			Log.i("WellalinHudState", String.valueOf(visible));
		}
		vsFlutterVisLast = st;
		vsFlutterVisAt = now;

		runOnUiThread(new FlutterVisibilityRunnable(0, this, visible));
	}

	private int vsFlutterVisLast = 0;
	private long vsFlutterVisAt  = 0;

    private int SwapBufferSkip = 0;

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

    public String getString(final String key) {
        // Reads of "ip" run ClientOptions.prepareServer before the stored value is looked up.
        if ("ip".equals(key)) {
            ClientOptions.prepareServer();
        }

        return Storage.getString(this, key);
    }

    public void updateHudInfo(int first, int second, int third, int fourth) {
    }

    public void setPlayerCoins(int coins) {
    }

    public void setPlayerMoney(int money) {
    }

    public void hideProgress() {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        // The progress calls have no effect until CefOverlayManager has an instance.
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

    public void showProgress2(String text, boolean flag) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            // The duration here is always 3000, unlike showProgress, which passes the caller's
            // value.
            instance.showUiKitProgress(text, 3000);
        }
    }

    public void showProgress(String text, int duration, boolean flag) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.showUiKitProgress(text, duration);
        }
    }

    public void updateProgress2(double progress) {
        CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.updateUiKitProgress(progress);
        }
    }
}
