/*
 * Stand-in for WebRTC's YuvConverter (org.webrtc, not served): only the minified static member that
 * app.core's BufferTask calls, the release of a frame's buffer, which nothing in the app reaches.
 * The buffer is an ordinary Java buffer here, so it has nothing to free.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvConverter {
    public static void a(ByteBuffer buffer) {
    }
}
