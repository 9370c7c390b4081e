package com.jalnozo.devtech;

import app.core.AudioConnectedTask;
import app.core.ActivityIntActionRunnable;
import app.core.FrameSendTask;
import app.core.ActivityStringCodeRunnable;
import app.core.ViewAnimatorListener;
import app.core.UiUtils;
import app.core.ActivityNotifyRunnable;
import app.core.ActivityTwoStringRunnable;
import app.core.NamedThreadFactory;
import app.core.VolumeTask;
import app.core.UberVehiclePosRunnable;
import app.core.PlayerTransformRunnable;
import app.core.FlutterVisibilityRunnable;
import app.core.ActivityCodeRunnable;
import app.core.ActivityIntCodeRunnable;
import app.core.BankBalanceRunnable;
import app.core.CleanupTask;
import app.core.ActivityIntModeBoolRunnable;
import app.core.ActivityStringRunnable;
import app.core.AuthManager;
import app.core.JobRunnable;
import app.core.ConnectionLostRunnable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.core.movie.MovieMgr;
import com.wellalin.online.gui.manager.VsKeys;
import com.wellalin.online.voice.VoiceRecorder;

import id.sidecity.launcher.R;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.fmod.FMOD;

/**
 * Base activity hosting the native game: it forwards input to native code and posts
 * UI updates requested by native code to the UI thread.
 */
public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {
    protected static UnsatisfiedLinkError nativeLibraryError;

    protected Handler handler = null;

    protected boolean paused = false;
    protected boolean supportPauseResume = true;
    protected ClipboardManager mClipboardManager = null;
    protected Display display = null; // current display
    FrameLayout mAndroidUI = null;
    private FlutterEngine flutterEngine;
    private MovieMgr movieMgr;
    private VoiceRecorder voiceRecorder;

    /**
     * A single named worker thread for voice work, shut down in onDestroy.
     */
    private final ExecutorService voiceExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    EGL10 egl = null;

    /**
     * Guards eglOwner, which makeCurrent writes.
     */
    private final Object eglOwnerLock = new Object();
    private Thread eglOwner = null;

    protected javax.microedition.khronos.egl.EGLSurface eglSurface = null;
    protected javax.microedition.khronos.egl.EGLDisplay eglDisplay = null;
    protected javax.microedition.khronos.egl.EGLContext eglContext = null;

    private int fixedWidth = 0;
    private int fixedHeight = 0;

    private AssetManager assetMgr = null;

    public class RawTexture extends RawData {
        public int width;
        public int height;
    }

    public RawTexture loadTexture(String name) {
        RawTexture rtex = new RawTexture();
        InputStream is;
        // A file under /data/ takes precedence over an asset of the same name; the asset is tried
        // only when opening the file throws.
        try {
            is = new FileInputStream("/data/" + name);
        } catch (Exception e) {
            is = null;
            try {
                is = getAssets().open(name);
            } catch (Exception e2) {
            }
        }
        // If neither source opened or decoding failed, the exception is printed and the texture is
        // returned with width and height left at 0, so callers must check for that.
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
            // Swaps row h with row ph-h-1 through a one-row buffer, turning the image upside down;
            // with ph = 5, rows 0 and 4 and rows 1 and 3 swap, and the middle row 2 stays put.
            for (int h = 0; h < (ph >> 1); h++) {
                System.arraycopy(pixels, pw * h, tmp, 0, pw);
                System.arraycopy(pixels, pw * (ph - h - 1), pixels, pw * h, pw);
                System.arraycopy(tmp, 0, pixels, pw * (ph - h - 1), pw);
            }

            // allocate the final texture
            rtex.data = new byte[rtex.length = pixels.length * 4];

            int i = 0;
            int j = 0;
            for (int h = 0; h < ph; h++) {
                for (int w = 0; w < pw; w++) {
                    // Android pixels are packed ARGB ints and are written out as R, G, B, A bytes,
                    // so 0x80FF0010 becomes FF 00 10 80.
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
        }

        return rtex;
    }

    /**
     * This and the similar setters below only post work to the UI thread, so they can be called
     * from any thread without touching views directly.
     */
    public void lockTradeItems(int hasLocked) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasLocked, 23));
    }

    /**
     * An interrupt ends the sleep early and is swallowed, which clears the thread's interrupt
     * status.
     */
    public void mSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e1) {
        }
    }

    public boolean makeCurrent() {
        // Returns false without touching EGL if either the context or the surface has not been
        // created yet.
        if (eglContext == null) {
            System.out.println("eglContext is NULL");
            return false;
        }
        if (eglSurface == null) {
            System.out.println("eglSurface is NULL");
            return false;
        }
        // A failed eglMakeCurrent is retried once before the error is logged and false is
        // returned.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                System.out.println("eglMakeCurrent err: " + egl.eglGetError());
                return false;
            }
        }

        // The owner is recorded only after the context is current on this thread, and under
        // eglOwnerLock so other threads read a consistent value.
        synchronized (eglOwnerLock) {
            eglOwner = Thread.currentThread();
        }

        // Extensions are queried only once a context is current.
        GetGLExtensions();

        return true;
    }


    /**
     * Volume and stop do nothing until a movie manager exists; only start and updateTex go through
     * getMovieMgr.
     */
    public void movieSetVolume(float vol) {
        if (movieMgr != null)
            movieMgr.setVolume(vol);
    }

    public void movieStart(int volume, String path, int movie_width, int movie_height, long options) {
        getMovieMgr().start(volume, path, movie_width, movie_height, options);
    }

    public void movieStop() {
        if (movieMgr != null)
            movieMgr.stop();
    }

    public float[] movieUpdateTex() {
        return getMovieMgr().updateTex();
    }

    public void notifyJob(String status, String message) {
        runOnUiThread(new ActivityTwoStringRunnable(2, this, status, message));
    }

    public void onBankResult(boolean success, int status, String msg, double balance) {
        runOnUiThread(() -> applyBankResult(success, status, msg, balance));
    }

    public void onBankTransferTarget(String data) {
        runOnUiThread(new ActivityStringRunnable(29, this, data));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("**** onCreate");

        // When the native library failed to load, only the base activity is created and an error
        // dialog is shown; onDestroy, onPause and onResume check the same flag and skip all
        // native, audio and voice work.
        if (nativeLibraryError != null) {
            super.onCreate(savedInstanceState);
            showNativeLibraryErrorDialog();
            return;
        }

        // The engine is created, started and cached under "interfaces" before super.onCreate, so
        // it can be looked up by that key for the rest of setup.
        flutterEngine = new FlutterEngine(this);

        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault());

        FlutterEngineCache
                .getInstance()
                .put("interfaces", flutterEngine);

        super.onCreate(savedInstanceState);

        try {
            // The permission request is asynchronous; FMOD is initialised whether or not recording
            // has been granted yet.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},41169 );
            }

            FMOD.init(this);

        } catch (Exception e) {
            e.getCause();
            System.out.println("** FMOD initialization failed: " + e.getMessage());
            e.printStackTrace();
        } catch (Error e) {
            System.out.println("** FMOD initialization failed with Error: " + e.getMessage());
            e.printStackTrace();
        }

        // init(false) runs only when pause/resume support is on.
        if (this.supportPauseResume) {
            System.out.println("Calling init(false)");
            init(false);
        }

        // create the message handler
        this.handler = new Handler();

        this.mClipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

        // initialize NvUtil and the APK file helpers
        NvUtil nvutil = NvUtil.getInstance();
        nvutil.setActivity(this);

        NvAPKFileHelper.getInstance().setContext(this);
        NvAPKFile apkFile = new NvAPKFile();
        apkFile.is = null;

        // A missing jniNvAPKInit binding is ignored, and startup continues without it.
        try {
            assetMgr = this.getAssets();
            jniNvAPKInit(assetMgr);
        } catch (UnsatisfiedLinkError err) {
        }

        this.display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen rotates only between the two landscape orientations, following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        systemInit();
        hideSystemUI();

        View[] views = {findViewById(R.id.d_main)};

        ArrayList pendings = UiUtils.pendingItems;
        View v = views[0];
        if (v != null) {
            // fade the main view out immediately
            v.animate()
                    .setDuration(0)
                    .setListener(new ViewAnimatorListener(v, 6))
                    .alpha(0.0f);
        }


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(visibility));


        processCutout();
    }

    @Override
    public void onDestroy() {
        if (nativeLibraryError != null) {
            super.onDestroy();
            return;
        }


        // Cleanup order is: remove the task, close FMOD, stop the voice thread, release the
        // recorder, then kill the process, so nothing after killProcess runs.
        this.finishAndRemoveTask();

        try {
            FMOD.close();
            System.out.println("** FMOD closed successfully");
        } catch (Exception e) {
            System.out.println("** FMOD shutdown failed: " + e.getMessage());
            e.printStackTrace();
        }

        // shutdownNow interrupts a running voice task and drops queued ones.
        voiceExecutor.shutdownNow();

        // release the voice recorder and its audio resources
        VoiceRecorder recorder = this.voiceRecorder;
        Log.d("VoiceRecorder", "release(): called");
        // Recording is stopped before its effect and AudioRecord are released; each reference is
        // cleared after release so it is not released twice.
        if (recorder.recording) {
            recorder.stopRecording();
        }
        AudioEffect effect = recorder.audioEffect;
        if (effect != null) {
            effect.release();
            recorder.audioEffect = null;
        }
        AudioRecord record = recorder.audioRecord;
        if (record != null) {
            record.release();
            recorder.audioRecord = null;
        }
        Log.d("VoiceRecorder", "release(): done");

        super.onDestroy();
        systemCleanup();
        // Ending the process here means static state, including nativeLibraryError, starts fresh
        // on the next launch.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The camera editor sees every key first; a key it consumes reaches neither the default
        // handling nor the game.
        if (handleCameraEditorKeyEvent(event)) {
            return true;
        }

        // Volume keys bypass the game and go to the default handling.
        if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Returning false for media keys leaves them to the system.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                return false;
            }

            // Menu and Back skip the default key-down handling and always reach the game.
            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK) {
                // A key consumed by the default handling is not passed to the game.
                if (super.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            int action = event.getAction();
            int unicodeChar = event.getUnicodeChar();
            int metaState = event.getMetaState();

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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (handleCameraEditorKeyEvent(event)) {
            return true;
        }

        // Caps Lock also reports its new state as action 3 or 4, then falls through and is passed
        // on as an ordinary key-up as well.
        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            // caps lock state is reported to the game as action 3 (on) or 4 (off)
            int action = event.isCapsLockOn() ? 3 : 4;
            VsKeys.onGameKey(action, KeyEvent.KEYCODE_CAPS_LOCK);
            keyEvent(action, KeyEvent.KEYCODE_CAPS_LOCK, 0, 0, event);
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            return false;
        }

        // Unlike onKeyDown, no key is exempt from the default key-up handling, so Back and Menu go
        // through it too.
        boolean ret = super.onKeyUp(keyCode, event);
        if (ret)
            return ret;

        int action = event.getAction();
        int unicodeChar = event.getUnicodeChar();
        int metaState = event.getMetaState();

        VsKeys.onGameKey(action, keyCode);

        return this.keyEvent(action, keyCode, unicodeChar, metaState, event);
    }

    public void onLogged() {
        // A voice init failure is only logged; the UI update below is posted either way.
        try {
            voiceRecorder.initialize();
        } catch (Throwable t) {
            Log.e("VoiceRecorder", "onLogged(): voiceRecorder.init failed", t);
        }
        runOnUiThread(new app.core.ActivityCodeRunnable(this, 27));
    }

    @Override
    public void onPause() {
        // Audio host callbacks are skipped when the native library failed to load.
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

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        // paused is cleared even when the native library failed to load.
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
        int val = event.getActionMasked();
        String logMessage = "Action: " + val +
                ", Pointer ID: " + pid +
                ", Coordinates: [" + id0x + ", " + id0y + "], " +
                "[" + id1x + ", " + id1y + "], " +
                "[" + id2x + ", " + id2y + "]";
        Log.d("onTouchEvent", logMessage);

        // Forward the touch state to native code
        this.customMultiTouchEvent(val, pid, id0x, id0y, id1x, id1y, id2x, id2y);
        // Always consumes the event, so the view's own touch handling never runs.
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

    public void processActionResponse(int actionId, int success) {
        // The UI side receives the result as a map with the keys "actionId" and "success".
        HashMap<String, Integer> map = new HashMap<>();
        map.put("actionId", actionId);
        map.put("success", success);
        runOnUiThread(new FrameSendTask(this, map, 0));
    }

    public String refreshToken() {
        try {
            AuthManager am = AuthManager.getInstance(this);
            String refreshToken = am.store.getString("refresh_token", null);
            // Returns null when no refresh token is stored, when refreshSession does not return 1,
            // or when anything throws.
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

    public void setConnectionLostVisible(boolean show, String status, String slot) {
        // ClientOptions is updated on the calling thread, before the UI update is posted.
        ClientOptions.connectionLost(this, show, status, slot);
        runOnUiThread(new ConnectionLostRunnable(this, show, status, slot, 1));
    }

    public void setDrivingSchoolResult(int hasResult) {
        runOnUiThread(new ActivityIntCodeRunnable(this, hasResult, 25));
    }

    public void setFixedSize(int w, int h) {
        this.fixedWidth = w;
        this.fixedHeight = h;
    }

    public void setGameWindowSize(int width, int height) {
        // Swaps the dimensions when they disagree with the orientation; in landscape, 720x1280
        // becomes setWindowSize(1280, 720).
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
        runOnUiThread(() -> applyItemQuantity(id, quantity, enabled));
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

    public void setPauseState(boolean isOpen) {
        // The layout is looked up on the first call and reused afterwards.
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
        runOnUiThread(() -> applyRacingQueueInfo(isInQueue, minutes, seconds, remaining));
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

    public void setUberInfo(boolean enabled, double x, double y, String name, String plate, boolean allow, String slot) {
        runOnUiThread(() -> applyUberInfo(enabled, x, y, name, plate, allow, slot));
    }

    public void setUberStep(String data) {
        runOnUiThread(new ActivityStringCodeRunnable(3, this, data));
    }

    public void setVisibilityHudItem(int enabled, boolean allow) {
        runOnUiThread(new ActivityIntModeBoolRunnable(enabled, 2, this, allow));
    }

    public void setWarGroupStatus(int groupId, double prize, boolean allow, int points, int rank) {
        runOnUiThread(() -> applyWarGroupStatus(groupId, prize, allow, points, rank));
    }

    public void setWeaponInfo(int weaponId, int ammo, int clip) {
        runOnUiThread(new AudioConnectedTask(this, weaponId, ammo, clip, 1));
    }

    public void setid(String data) {
        runOnUiThread(new ActivityStringRunnable(23, this, data));
    }
}
