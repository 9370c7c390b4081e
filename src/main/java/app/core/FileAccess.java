package app.core;

import android.media.MediaCodec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** File helpers of the recording containers. */
public final class FileAccess {
    private FileAccess() {
    }

    /** Opens (and creates) the file at {@code path} for reading and writing. */
    public static RandomAccessFile openRandomAccess(String path) throws IOException {
        return new RandomAccessFile(path, "rw");
    }

    /** Refuses to frame a sample: the container takes its samples through writeSample. */
    public static void rejectSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        throw new UnsupportedOperationException("This container takes samples through writeSample");
    }
}
