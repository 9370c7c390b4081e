/*
 * Stand-in for WebRTC's EglRenderer (org.webrtc, not served): only the minified static members
 * that app.core's runnables call, which nothing in the app reaches; they do nothing.
 */
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public interface FrameListener {
    }

    public static void e(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
    }

    public static void g(EglRenderer renderer, Runnable runnable) {
    }

    public static void c(EglRenderer renderer, Object argument) {
    }
}
