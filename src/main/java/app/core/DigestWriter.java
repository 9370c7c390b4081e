/*
 * Pairs a MessageDigest with a chunk size and a closed flag, all public fields, for use as a
 * DigestSink. The constructor stores the digest and chunk size and leaves closed false.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class DigestWriter implements DigestSink {
    public final MessageDigest digest;

    public DigestWriter(MessageDigest messageDigest, int chunkSize) {
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        this.digest = messageDigest;
        this.chunkSize = chunkSize;
    }

    public final int chunkSize;
    public boolean closed;
}
