package com.jalnozo.devtech;

import app.core.AudioConnectedTask;
import app.core.ActivityIntActionRunnable;
import app.core.ActivityStringCodeRunnable;
import app.core.AudioPremiumTask;
import app.core.PlayerInteractionRunnable;
import app.core.ActivityCodeRunnable;
import app.core.ActivityIntCodeRunnable;
import app.core.MissionHudTask;
import app.core.AuthManager;
import app.core.WheelMenuTask;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.wellalin.online.gui.manager.VsKeys;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

abstract public class NvEventQueueActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener
{
	
	
	protected ClipboardManager mClipboardManager;
	protected Display display;
	
	EGL10 egl;
	GL11 gl;
	
	private boolean ranInit;
	
	protected EGLSurface eglSurface;
	protected EGLDisplay eglDisplay;
	protected EGLContext eglContext;
	protected EGLConfig eglConfig;
	protected SurfaceHolder cachedSurfaceHolder;
	private int surfaceWidth, surfaceHeight;
	
	public class RawData {
		public byte[] data;
		public int length;
	}
	
	protected boolean supportPauseResume = true;
	
	public int getSurfaceWidth() { return surfaceWidth; }
	public int getSurfaceHeight() { return surfaceHeight; }
	
	
	private String glVendor = null;
	
	
	
	public void cleanupEGL()
	{
		System.out.println("cleanupEGL");
		
		// The surface goes first while the display is still valid. Then the context is unbound
		// before it is destroyed, and the display is terminated last.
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
		// The reported size drops to 0 until createEGLSurface runs again.
		surfaceWidth = 0; surfaceHeight = 0;
	}
	
	
	public boolean initEGL(int GLVersion, int depthBPP)
	{
		// trueColor overrides any sizes set on the fields and asks for 8/8/8 with no alpha.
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
		// All but the terminator are copied over. The renderable-type pair and a new EGL_NONE then
		// go at the end. With the default {EGL_NONE}, the result has length 3.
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
		contextAttrs[0] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
		contextAttrs[1] = GLVersion;
		contextAttrs[2] = EGL10.EGL_NONE;

		// allow for override
		if(configAttrs == null)
			configAttrs = new int[] { EGL10.EGL_NONE };
		
		// Increase the size of the config attributes (+12 for six attribute pairs)
		previousAttrs = configAttrs;
		// This grows the array again, by six pairs. With the default input it goes from 3 to 15
		// entries.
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
		
		// This clears any error left pending, so the next eglGetError reflects only eglGetDisplay.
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
		
		// At most 20 configs are looked at. Any further matches reported in ncfg are ignored.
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
		// Any config whose colour-plus-alpha difference reaches 256 scores at least 1 << 24 and
		// can never be chosen.
		int lowestDiff = 1 << 24; // Something really large
		for (i = 0; i < ncfg[0]; i++)
		{
			boolean configValid = true;
			// previousAttrs now holds the caller's attributes plus the renderable type, so only
			// those pairs are checked as bitmasks. The size pairs appended afterwards are scored
			// below instead of being required to match.
			for (j=0; j<previousAttrs.length-2; j+=2)
			{
				egl.eglGetConfigAttrib(eglDisplay, configs[i], configAttrs[j], value);
				// A config is usable only if every requested bit is present in its value. Extra
				// bits are allowed.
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
				
				currDiff = 0;
				currDiff += Math.abs(rsize - redSize);
				currDiff += Math.abs(gsize - greenSize);
				currDiff += Math.abs(bsize - blueSize);
				if(trueColor)
					currDiff *= 4; // Make sure we don't get the 565 on a 888 options.  MUST differentiate 565 from 888!
				currDiff += Math.abs(asize - alphaSize);
				// Shifting keeps the terms apart: colour and alpha outrank depth, which outranks
				// stencil, while each depth or stencil difference stays under 256. For example,
				// 565 against a requested 888 with trueColor gives (3+2+3)*4 = 32, then
				// (32+0)<<8<<8 = 2097152 before depth and stencil are added.
				currDiff <<= 8;
				currDiff += Math.abs(zsize - depthBPP);
				currDiff <<= 8;
				currDiff += Math.abs(stencilsize - stencilSize);
				
				// A strict comparison means that on a tie the earlier config in the
				// eglChooseConfig order is kept.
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

		if (eglConfig == null)
		{
			// configAttrs has already been rewritten with the added pairs. Resetting it makes a
			// later call start again from only the terminator.
			configAttrs = null;
			return false;
		}
		
		// contextAttrs requests client version GLVersion, which must agree with the
		// renderable-type bit chosen above.
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
		System.out.println("eglCreateContext: " + egl.eglGetError());
		
		gl = (GL11) eglContext.getGL();

		return true;
	}
	
	protected int redSize = 5, greenSize = 6, blueSize = 5, alphaSize = 0, stencilSize = 0;
	protected boolean trueColor = false;
	protected int[] configAttrs = null, contextAttrs = null;
	
	
	public boolean createEGLSurface(SurfaceHolder holder)
	{
		// This needs initEGL to have succeeded, since it uses eglDisplay and eglConfig. The method
		// returns true whatever errors are logged.
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		Log.d("dfs", "eglCreateWindowSurface err: " + egl.eglGetError());
		
		{
			// Query the size of the new surface
			int []w = new int[1];
			// The size comes from the surface itself, not from the holder.
			egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_WIDTH, w);
			surfaceWidth = w[0];
			
			egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_HEIGHT, w);
			surfaceHeight = w[0];
		}
		
		Log.d("dfs", "checking glVendor == null?");
		// The context is made current once, and only while glVendor is still null.
		if (glVendor == null)
		{
			// No vendor known yet: make current once and release again
			Log.d("dfs", "Making current and back");
			makeCurrent();
			unMakeCurrent();
		}
		
		Log.d("dfs", "Done create EGL surface");
		return true;
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// The camera editor sees keys before VsKeys, and the default handling runs only if neither
		// consumes the event.
		if (handleCameraEditorKeyEvent(event)) {
			return true;
		}

		if (VsKeys.onKey(this, event)) return true;

        return super.dispatchKeyEvent(event);
    }
	
	public void destroyEGLSurface()
	{
		System.out.println("*** destroyEGLSurface");
		
		if(eglDisplay != null && eglSurface != null)
		{
			// The surface is unbound before it is destroyed, but only when some context is current
			// on this thread.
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

	public byte[] getClipboardText() {
		byte[] bytes = null;
		// An empty or missing clipboard yields a single space, not an empty array. Only the first
		// clip item is read.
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
			// Characters that windows-1251 cannot map are replaced by the charset's replacement
			// byte. The result is null only if the charset is unsupported.
			bytes = data.getBytes("windows-1251");
		} catch (UnsupportedEncodingException ignored) {
		}
		return bytes;
	}
	
	public boolean getSupportPauseResume()	{return supportPauseResume;}
	
	public int getOrientation() {
		return display.getOrientation();
	}
	
	public RawData loadFile(String filename)
	{
		RawData rd = new RawData();
		InputStream is = null;
		
		// A file under /data/ takes precedence over an asset of the same name.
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
			// length is taken from available() before reading, so it equals data.length.
			rd.data = new byte[rd.length = is.available()];
			is.read(rd.data);
		}
		catch (IOException ee) {}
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
	 * Returns "" when the value is missing, empty, or reading it throws. The result is never null.
	 */
	public String getPlayToken() {
		try {
			String v = AuthManager.getInstance(this).storage.getString("play_token", null);
			if (v != null && !v.isEmpty()) return v;
		} catch (Exception ignored) {}
		return "";
	}

	public String getEmail() {
		try {
			String v = AuthManager.getInstance(this).storage.getString("user_email", null);
			if (v != null && !v.isEmpty()) return v;
		} catch (Exception ignored) {}
		return "";
	}

	/**
	 * Calls that build or hide UI are posted to the UI thread. The numeric codes are read by the
	 * runnable class they are passed to, so the same number in a different runnable class is a
	 * separate code.
	 */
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
	 * The audio* calls that go to getAudioMgr() run on the caller's thread rather than being
	 * posted.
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
		runOnUiThread(() -> runCreateAction(id, x, y, text, type));
	}

	public void createMarker(float x, float y) {
		runOnUiThread(() -> runCreateMarker(x, y));
	}

	public void createWaypoint(int id, String name, float x, float y) {
		runOnUiThread(new PlayerInteractionRunnable(this, id, x, y, name));
	}

	/**
	 * The last argument, 0 for a category and 1 for an interaction, is what separates the two
	 * wheel entries. The third argument is the parent or category id.
	 */
	public void createWheelCategory(int id, String name, int parentId, int iconId) {
		runOnUiThread(new WheelMenuTask(this, id, name, parentId, iconId, 0));
	}

	public void createWheelInteraction(int id, String name, int categoryId, int iconId) {
		runOnUiThread(new WheelMenuTask(this, id, name, categoryId, iconId, 1));
	}

	public void createZone(int id, int color, float x1, float y1, float x2, float y2, boolean enabled) {
		runOnUiThread(() -> runCreateZone(id, color, x1, y1, x2, y2, enabled));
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

	public void hideSystemUI() {
		// This changes the decor view directly instead of posting, so the caller must already be
		// on the UI thread.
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
	 * The GIF work runs on a new thread, not on the UI thread.
	 */
	public void loadAndSendGif(String path, String name, int id, int type) {
		// runs on a worker thread, not on the UI thread
		new Thread(() -> runLoadAndSendGif(id, path, name, type)).start();
	}

    /**
     * Returns null for a null bitmap or on any failure. Otherwise the result holds width*height*4
     * bytes, row by row.
     */
    public byte[] loadImageAsRGBA(Bitmap bmp) {
        if (bmp == null) return null;
        try {
            // Copying to ARGB_8888 lets getPixels return one packed ARGB int per pixel whatever
            // the source format is. The original bitmap is left untouched.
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
                // ARGB is reordered to R,G,B,A. For example, 0x80FF0000 becomes FF 00 00 80.
                data[i++] = (byte) ((p >> 16) & 0xFF);
                data[i++] = (byte) ((p >> 8) & 0xFF);
                data[i++] = (byte) ((p) & 0xFF);
                data[i++] = (byte) ((p >> 24) & 0xFF);
            }
            return data;
        } catch (Exception e) {
            Log.e("ImageLoader", "Erro ao converter a imagem em byte array: " + e.getMessage());
            return null;
        }
    }

}
