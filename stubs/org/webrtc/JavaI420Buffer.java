/*
 * Stand-in for WebRTC's JavaI420Buffer (org.webrtc, not served): only the minified static member that
 * app.core's BufferTask calls, the release of a frame's buffer, which nothing in the app reaches.
 * The buffer is an ordinary Java buffer here, so it has nothing to free.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer {
    public static void a(ByteBuffer buffer) {
    }
}
