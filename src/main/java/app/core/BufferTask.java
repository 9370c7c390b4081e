/*
 * Runnable that hands its ByteBuffer to a static method chosen by kind: 0 goes to JavaI420Buffer,
 * any other value to YuvConverter.
 */
package app.core;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.YuvConverter;

public final class BufferTask implements Runnable {

    public final int kind;

    public final ByteBuffer buffer;

    public BufferTask(ByteBuffer buffer, int kind) {
        this.kind   = kind;
        this.buffer = buffer;
    }

    @Override
    public final void run() {
    	
    	switch (kind) {
    	case 0:   JavaI420Buffer.a(buffer);    break;
    	default:  YuvConverter.a(buffer);    break;
    	}//end switch
    }
}//BufferTask
