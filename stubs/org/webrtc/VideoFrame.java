/*
 * Stand-in for WebRTC's VideoFrame (org.webrtc, not served): the type and its I420 buffer type,
 * named by app.core's runnables.
 */
package org.webrtc;

public class VideoFrame {
    public interface I420Buffer {
    }
}
