package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.system.ErrnoException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The container of a recording. One that accepts samples frames each one itself
 * ({@link #encodeSample}); otherwise samples are written into it ({@link #writeSample}).
 */
public interface ContainerWriter {
    boolean canAcceptSamples();

    /** Adds the one track; gives its index. */
    int addTrack(MediaFormat mediaFormat);

    byte[] encodeSample(int track, ByteBuffer buffer, MediaCodec.BufferInfo info);

    void writeSample(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) throws ErrnoException, IOException;

    void start();

    void stop();

    void release();
}
