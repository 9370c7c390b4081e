/*
 * Stand-in for WebRTC's VideoFileRenderer (org.webrtc, not served): only the minified static
 * member that app.core's runnables call, which nothing in the app reaches; it does nothing.
 */
package org.webrtc;

public class VideoFileRenderer {
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
    }
}
