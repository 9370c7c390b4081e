/*
 * Stand-in for WebRTC's EglBase (org.webrtc; WebRTC is not served): only the member app.core
 * calls, EglConnection.release(), which nothing in the app reaches.
 */
package org.webrtc;

public interface EglBase {
    interface EglConnection {
        void release();
    }
}
