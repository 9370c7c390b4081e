/*
 * Stand-in for WebRTC's SurfaceTextureHelper (org.webrtc, not served): only the minified static
 * members that app.core calls (FrameAvailableAdapter when a frame is available, UiRunnable with a
 * frame size), which nothing in the app reaches; WebRTC's renderer is not rebuilt, so they deliver
 * no frame.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    public static void d(SurfaceTextureHelper helper, SurfaceTexture surfaceTexture) {
    }

    public static void e(SurfaceTextureHelper helper, int width, int height) {
    }
}
