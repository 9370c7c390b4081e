package com.jalnozo.devtech;

import app.core.AudioConnectedTask;
import app.core.BlurParams;
import app.core.FrameSendTask;
import app.core.ActivityStringCodeRunnable;
import app.core.BlurEffect;
import app.core.WarKillFeedTask;
import app.core.ActivityTask;
import app.core.UberVehiclePosRunnable;
import app.core.ActivityCodeRunnable;
import app.core.MissionHudTask;
import app.core.DialogClickListener2;
import app.core.ActivityStringRunnable;
import app.core.BlurConstants;
import app.core.MultiProgressRunnable;
import app.core.AudioPremiumTask;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import id.sidecity.launcher.R;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.json.JSONObject;

public abstract class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener{
    protected static UnsatisfiedLinkError nativeLibraryError = null;

    private int SwapBufferSkip = 0;
    GL11 gl = null;
    private final Object eglOwnerLock = new Object();
    private Thread eglOwner = null;
    protected EGLContext eglContext = null;
    protected SurfaceHolder cachedSurfaceHolder = null;
    private int surfaceHeight = 0;
    protected boolean ResumeEventDone = false;
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private boolean HasGLExtensions = false;
    private String glVendor = null;
    private String glExtensions = null;
    private String glRenderer = null;
    private String glVersion = null;
    private boolean viewIsActive = false;
    private SurfaceView mSurfaceView = null;
    protected int[] configAttrs = null;
    private final Handler blurHandler = new Handler(Looper.getMainLooper());
    private boolean isBlurring = false;
    private ImageView blurGame;
    private Runnable blurRunnable;
    private Bitmap bmp;
    private final Handler frameHandler;
    private Runnable frameRunnable;
    private Bitmap frameBmp;
    private boolean isStreaming;

    private void showBlurFallback() {
        if (blurGame == null) return;
        blurGame.setImageBitmap(null);
        // Stands in for the blurred frame when capture or blur fails. It clears the image and
        // shows black at alpha 0xB3, which is 179 of 255, about 70% opaque.
        blurGame.setBackgroundColor(0xB3000000);
    }

    /**
     * Maps null to an empty string; any other value comes back unchanged.
     */
    private static String safeTrace(String value) {
        if (value == null) return "";
        return value;
    }

    /**
     * Returns true only when SAMP/settings.json exists and client.settings.true_color is a nonzero
     * integer. A missing file, missing objects, or unreadable or malformed JSON all give false,
     * because every exception is swallowed.
     */
    private boolean readTrueColorSetting() {
        try {
            File file = new File(getFilesDir(), "SAMP/settings.json");
            if (!file.exists()) return false;
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream input = new FileInputStream(file)) {
                int read = 0;
                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the stream ends.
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
     * Only the owning thread can clear ownership; a call from any other thread changes nothing.
     * notifyAll wakes threads parked in waitEglReleased so they recheck at once instead of sitting
     * until their timeout.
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
     * Blocks until no other thread owns EGL, for at most 1000 ms counted from entry. The deadline
     * is fixed once, so each wakeup that still finds an owner only shrinks the remaining wait.
     * Returns at once when the caller is the owner itself. On timeout it logs and returns anyway,
     * so the caller carries on while the other thread may still hold EGL. An interrupt also ends
     * the wait, and the thread's interrupt flag is set again.
     */
    private void waitEglReleased() {
        long deadline = SystemClock.uptimeMillis() + 1000L;
        synchronized (eglOwnerLock) {
            while (eglOwner != null && eglOwner != Thread.currentThread()) {
                long waitTime = deadline - SystemClock.uptimeMillis();
                if (waitTime <= 0) {
                    System.out.println("EGL ainda preso em " + eglOwner.getName()
                            + "; surface destruida assim mesmo");
                    return;
                }
                try {
                    eglOwnerLock.wait(waitTime);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Static accessors let code outside the class read private state. They return the field
     * references themselves, so a returned Bitmap or Handler is the live instance.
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
     * Does nothing below Android O or when the surface view is missing. Enabling while already
     * blurring, or disabling while not, is a no-op, so repeated calls never start a second capture
     * loop.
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
        // Adds the overlay only when it has no parent yet, so repeated calls never add it twice.
        // If the layout is not found, the overlay stays unattached.
        if (gui != null && blurGame.getParent() == null) {
            gui.addView(blurGame);
        }

        // 🔹 Ativar blur
        if (enable && !isBlurring) {
            if (!isSurfaceValid()) {
                Log.e("applyGameBlur", "Superfície inválida, não aplicando blur");
                return;
            }

            // Set before the size check so the flag is true only while the loop may run. Each
            // early return below puts it back to false.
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
                // Half resolution on each axis: a 1920x1080 view gives a 960x540 bitmap, a quarter
                // of the pixels to copy and blur. A 1-pixel side halves to 0, which makes
                // createBitmap throw; that case is caught below.
                bmp = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                Log.e("applyGameBlur", "Falha ao criar bitmap: " + e.getMessage());
                isBlurring = false;
                return;
            }

            // Capture loop on the main looper. Each run asks PixelCopy for a frame, and the
            // callback blurs it and reposts this runnable 100 ms later, so there are at most about
            // ten captures a second. A copy that returns a non-success code skips the blur but
            // keeps the loop going. An exception in the request or in the blur shows the dark
            // fallback and ends the loop, since nothing reposts.
            blurRunnable = new Runnable() {
                private void onPixelCopyFinished(Bitmap b, int localIntensity, Runnable self, int code) {
                    // A copy still in flight when blur is turned off lands here. Checking the flag
                    // keeps it from drawing over the fading view and from restarting the loop.
                    if (!isBlurring) return;

                    if (code == PixelCopy.SUCCESS && !b.isRecycled()) {
                        try {
                            Context c = NvEventQueueActivity.this;
                            int color = BlurConstants.DEFAULT_COLOR;
                            View v = new View(NvEventQueueActivity.this);
                            v.setTag("uw");
                            BlurParams params = new BlurParams();
                            params.radius = localIntensity;
                            params.sampling = 2;
                            ImageView view = getBlurGame(NvEventQueueActivity.this);
                            params.width = b.getWidth();
                            params.height = b.getHeight();
                            Bitmap blurred = BlurEffect.blur(view.getContext(), b, params);
                            view.setImageDrawable(new BitmapDrawable(c.getResources(), blurred));
                        } catch (Throwable t) {
                            Log.e("applyGameBlur", "Blur falhou, usando escurecido: " + t);
                            invokeShowBlurFallback(NvEventQueueActivity.this);
                            return;
                        }
                    }

                    if (isBlurring) {
                        getBlurHandler(NvEventQueueActivity.this).postDelayed(self, 100);
                    }
                }

                @Override
                public void run() {
                    if (isBlurring && getBmp(NvEventQueueActivity.this) != null
                            && !getBmp(NvEventQueueActivity.this).isRecycled()) {
                        Bitmap b = getBmp(NvEventQueueActivity.this);
                        try {
                            Runnable self = this;
                            int localIntensity = intensity;
                            PixelCopy.request(mSurfaceView, b, code -> onPixelCopyFinished(b, localIntensity, self, code),
                                    getBlurHandler(NvEventQueueActivity.this));
                        } catch (Throwable t) {
                            Log.e("applyGameBlur", "PixelCopy falhou, usando escurecido: " + t);
                            invokeShowBlurFallback(NvEventQueueActivity.this);
                        }
                    }

                }
            };

            blurHandler.post(blurRunnable);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            blurGame.setLayoutParams(lp);

            // Starts fully transparent and fades in over 300 ms, so the overlay does not pop in
            // over the game.
            blurGame.setAlpha(0f);
            blurGame.setVisibility(View.VISIBLE);
            blurGame.animate().alpha(1f).setDuration(300).start();

        }
        // 🔹 Desativar blur com fade out
        else if (!enable && isBlurring) {
            isBlurring = false;
            // Drops a pending repost. A copy already requested is ignored by the flag check in its
            // callback.
            blurHandler.removeCallbacks(blurRunnable);

            // Fades out over 300 ms before the end action runs.
            blurGame.animate().alpha(0f).setDuration(300).withEndAction(new ActivityCodeRunnable(this, 9)).start();
        }
    }

    public void GetGLExtensions()
    {
        // The GL queries run only once. HasGLExtensions is set only when a vendor string came
        // back, so a call that got null retries next time. Both a GL handle and a cached surface
        // holder are needed.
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
     * Returns false only when no surface holder is cached or every EGL init attempt fails. An
     * existing context skips init, and the surface is created only while the view is not yet
     * active.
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
            // With minorversion 3 or higher, initEGL(3, 24) is tried first. Any failure, including
            // an exception, falls back to initEGL(2, 16).
            if ( minorversion >= 3 )
            {
                try
                {
                    ok = initEGL( 3, 24 );
                }
                catch(Exception ex) {}
                System.out.println("initEGL 3 " + ok);
            }
            if ( !ok )
            {
                configAttrs = null;
                try
                {
                    ok = initEGL( 2, 16 );
                }
                catch(Exception ex) {}
                System.out.println("initEGL 2 " + ok );
                if ( !ok )
                {
                    // A second 2/16 attempt, this time outside try, so an exception here reaches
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
            if ( !viewIsActive ) {
                System.out.println("Yes! Calling create surface");
                createEGLSurface( cachedSurfaceHolder );
                System.out.println("Done creating surface");
            }
            viewIsActive = true;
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
     * These add and show calls may come from any thread. Each posts its work to the UI thread and
     * returns without waiting for it.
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
        runOnUiThread(() -> doApplyHealthHeal(text, value, color, color2));
    }

    public void addActivity(int code, String text, String activity, String category, String type, int state){
        runOnUiThread(new ActivityTask(this, code, text, activity, category, type, state));
    }

    public void addWarKillFeed(String text1, String text2, String text3, String text4){
        runOnUiThread(new WarKillFeedTask(this, text1, text2, text3, text4, 1));
    }

    public void addVehicleGarage(String type, String badge, String plate, String name, int registered, int radio, int status, int vehicle_state){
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
     * Unlike the add methods above, this and the static forwarders below call straight through on
     * the caller's thread, with no posting to the UI thread.
     */
    public static void createWaypoint(final NvEventQueueActivity activity, final int blipId, final float x, final float y, final String markerType){
        activity.doCreateWaypoint(blipId, x, y, markerType);
    }

    /**
     * Encodes the frame as JPEG at quality 70 and hands the bytes under "frameData" to a task
     * posted on the UI thread. A null or recycled bitmap, or a failed compression, is logged and
     * nothing is sent.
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

    private void showNativeLibraryErrorDialog() {
        // Reports the stored link error, then shows a dialog that cannot be cancelled, so it
        // closes only through its button.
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

    public static void handleNativeLibraryErrorClick(NvEventQueueActivity self, final DialogInterface dialog, final int id) {
        self.onNativeLibraryErrorDialogClick(dialog, id);
    }

    /**
     * Runs resumeEvent on a new thread once a surface holder is cached, polling every second. If
     * none ever arrives, the thread keeps waiting. ResumeEventDone is set only after resumeEvent
     * returns.
     */
    public void DoResumeEvent() {
        Thread resumeThread = new Thread(new Runnable() {
            public void run() {

                while (cachedSurfaceHolder == null) mSleep(1000);

                Log.d("TAG", "Call from DoResumeEvent");

                resumeEvent();

                Log.d("TAG", "DoResumeEvent done");
                ResumeEventDone = true;
            }
        });
        resumeThread.start();
    }

    public static void updateProgress22(final NvEventQueueActivity self, final double progress) {
        self.doUpdateProgress2(progress);
    }

    public static void notifyJob2(final NvEventQueueActivity self, final String message, final String triggerCode) {
        self.doNotifyJob(message, triggerCode);
    }

    public static void setPlayerInfo2(final NvEventQueueActivity self, final String rank) {
        self.doSetPlayerInfo(rank);
    }

    public static void showCharacterSelect2(final NvEventQueueActivity self, final String tag) {
        self.doShowCharacterSelect(tag);
    }

    public static void setRacingData2(final NvEventQueueActivity self, final String vehicleName) {
        self.doSetRacingData(vehicleName);
    }

    public static void showTunning2(final NvEventQueueActivity self, final String title) {
        self.doShowTunning(title);
    }

    public static void startDarkTransition2(final NvEventQueueActivity self, final int duration) {
        self.doStartDarkTransition(duration);
    }

    public static void setButtonVisibility2(final int buttonId, final NvEventQueueActivity self, final boolean visible) {
        self.doSetButtonVisibility(buttonId, visible);
    }

    public static void audioConnected2(final NvEventQueueActivity self, final int socketId, final int flags, final int timeoutSeconds) {
        self.doAudioConnected(socketId, flags, timeoutSeconds);
    }

    public static void invokeFinishPhoneCall(final NvEventQueueActivity activity) {
        activity.doFinishPhoneCall();
    }

    public static void invokeShowGasStation(final NvEventQueueActivity activity, final String name, final float price, final float amount) {
        activity.doShowGasStation(name, price, amount);
    }

    public static void invokeUpdateBankBalance(final NvEventQueueActivity activity, final double balance) {
        activity.doUpdateBankBalance(balance);
    }

    public static void invokeSystemInit(final NvEventQueueActivity activity, final MethodCall call, final MethodChannel.Result result) {
        activity.doSystemInit(call, result);
    }

    public static void invokeHideDrug(final NvEventQueueActivity activity) {
        activity.doHideDrug();
    }

    public static void invokeShowIncomingCall(final NvEventQueueActivity activity, final String name, final String number) {
        activity.doShowIncomingCall(name, number);
    }

    public static void invokeShowRg(final NvEventQueueActivity activity, final String name) {
        activity.doShowRg(name);
    }

    /**
     * Parameter order differs from the target: duration comes before text here, while
     * doShowProgress takes text first.
     */
    public static void invokeShowProgress(final NvEventQueueActivity activity, final int duration, final String text, final boolean flag) {
        activity.doShowProgress(text, duration, flag);
    }

    public static void invokeHideConce(final NvEventQueueActivity activity) {
        activity.doHideConce();
    }

    public static void invokeAudioDeviceList(final NvEventQueueActivity activity, final String devices) {
        activity.doAudioDeviceList(devices);
    }

    public static void invokeRemoveSubMissionHud(final NvEventQueueActivity activity, final int id) {
        activity.doRemoveSubMissionHud(id);
    }

    public static void invokeApplyGameBlur(final NvEventQueueActivity activity) {
        activity.doApplyGameBlur();
    }

    public static void invokeHideJobPanel(final NvEventQueueActivity activity) {
        activity.doHideJobPanel();
    }

    public static void invokeRemoveInventoryItem(final int slot, final NvEventQueueActivity activity, final boolean flag) {
        activity.doRemoveInventoryItem(slot, flag);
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
        activity.doShowBank(mode, title, balance, text);
    }

    public static void invokeShowContract(final NvEventQueueActivity activity, final String employee) {
        activity.doShowContract(employee);
    }

    public static void invokeHideMultiProgress(final NvEventQueueActivity activity) {
        activity.doHideMultiProgress();
    }

    public static void invokeAddUberVehicle(final NvEventQueueActivity activity, final int id, final float x, final float y, final float z) {
        activity.doAddUberVehicle(id, x, y, z);
    }

    public static void invokeStartPhoneCall(final NvEventQueueActivity activity, final String number, final String name) {
        activity.doStartPhoneCall(number, name);
    }
}
