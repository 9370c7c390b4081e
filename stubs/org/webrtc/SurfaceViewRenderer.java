/*
 * Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc, not served): only the minified static
 * member that app.core's UiRunnable calls with a frame size, which nothing in the app reaches;
 * WebRTC's renderer is not rebuilt, so it lays out nothing.
 */
package org.webrtc;

public class SurfaceViewRenderer {
    public static void a(SurfaceViewRenderer renderer, int width, int height) {
    }
}
