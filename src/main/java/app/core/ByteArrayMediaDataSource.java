/*
 * Serves media reads from a fixed in-memory byte array. Size and reads are synchronized, and close
 * does nothing because no resource is held.
 */
package app.core;

import android.media.MediaDataSource;

/** MediaDataSource backed by an in-memory byte array. */
public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;

    public ByteArrayMediaDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public final synchronized long getSize() {
        return data.length;
    }

    @Override
    public final synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        KotlinChecks.checkNotNullParameter(buffer, "buffer");
        // A start position at or past the end returns -1, the MediaDataSource end-of-data signal.
        if (position >= data.length) {
            return -1;
        }
        // Clamps the read to the array end: with 10 bytes, position 8 and size 5, size becomes 5 -
        // (13 - 10) = 2.
        if (position + size > data.length) {
            size -= (position + size) - data.length;
        }
        System.arraycopy(data, (int) position, buffer, offset, size);
        return size;
    }

    @Override
    public final synchronized void close() {
    }
}
