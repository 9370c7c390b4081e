/*
 * Implements ContainerWriter in two modes chosen by the constructor. Mode 0, the path constructor,
 * writes raw sample bytes into a file after a 44-byte gap and fills that gap with a RIFF/WAVE
 * header on stop, once the final length is known. Mode 1 writes nothing itself: encodeSample
 * returns each frame with a 7-byte header built from the sample rate, channel count and
 * trackIndex, and writeSample only checks state. In both modes addTrack must come once before
 * start, writeSample needs start, and release stops a writer that is still started. The fields
 * change meaning with the mode.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioContainerWriter implements ContainerWriter {
    // ASCII "data"
    public static final byte[] DATA_TAG = {100, 97, 116, 97};
    // ASCII "fmt "
    public static final byte[] FMT_TAG = {102, 109, 116, 32};
    // ASCII "RIFF"
    public static final byte[] RIFF_TAG = {82, 73, 70, 70};
    // ASCII "WAVE"
    public static final byte[] WAVE_TAG = {87, 65, 86, 69};
    /**
     * Read from the track format in mode 0; given to the constructor in mode 1 and packed into
     * each frame header.
     */
    public int channelCount;
    /**
     * A RandomAccessFile in mode 0 and a table of sample rates in mode 1; each branch casts it to
     * the type its mode put there.
     */
    public final Object output;
    public final int sampleRate;
    public boolean started;
    /**
     * Mode 0 keeps -1 here until addTrack sets 0, and uses it as the track id. Mode 1 takes it
     * from the constructor and only puts it into frame headers.
     */
    public int trackIndex;
    /**
     * Mode 0 stores the format's sample rate here for the header. Mode 1 keeps -1 until addTrack
     * sets 0, and uses it as the track id.
     */
    public int trackState;
    public final int mode;

    public AudioContainerWriter(String path, int sampleRate) throws IOException {
        this.mode = 0;
        KotlinChecks.checkNotNullParameter(path, "path");
        this.sampleRate = sampleRate;
        this.output = FileAccess.openRandomAccess(path);
        this.trackIndex = -1;
    }

    public AudioContainerWriter(int sampleRate, int trackIndex, int channelCount) {
        this.mode = 1;
        this.sampleRate = sampleRate;
        this.trackIndex = trackIndex;
        this.channelCount = channelCount;
        // encodeSample matches sampleRate against this table and packs the position of the match,
        // not the rate itself. For example, 44100 gives index 4, and a rate not in the table gives
        // -1.
        this.output = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
        this.trackState = -1;
    }

    @Override
    public boolean canAcceptSamples() {
        switch (this.mode) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public int addTrack(MediaFormat mediaFormat) {
        switch (this.mode) {
            case 0:
                KotlinChecks.checkNotNullParameter(mediaFormat, "mediaFormat");
                if (this.started) {
                    throw new IllegalStateException("Container already started");
                }
                if (this.trackIndex >= 0) {
                    throw new IllegalStateException("Track already added");
                }
                this.trackIndex = 0;
                // The format's rate goes into trackState and is kept apart from the constructor's
                // sampleRate. Both values end up in the header that stop writes.
                this.channelCount = mediaFormat.getInteger("channel-count");
                this.trackState = mediaFormat.getInteger("sample-rate");
                return this.trackIndex;
            default:
                KotlinChecks.checkNotNullParameter(mediaFormat, "mediaFormat");
                if (this.started) {
                    throw new IllegalStateException("Container already started");
                }
                if (this.trackState >= 0) {
                    throw new IllegalStateException("Track already added");
                }
                // The format's contents are not read here. Calling this only marks track 0 as
                // taken, so a second call fails.
                this.trackState = 0;
                return 0;
        }
    }

    @Override
    public byte[] encodeSample(int i, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        switch (this.mode) {
            case 0:
                FileAccess.rejectSample(byteBuffer, bufferInfo);
                throw null;
            default:
                // Prepends a 7-byte ADTS header to the frame.
                KotlinChecks.checkNotNullParameter(bufferInfo, "bufferInfo");
                // The length covers the header as well as the payload: a 100-byte sample gives
                // 107.
                int frameLength = bufferInfo.size + 7;
                int[] rates = (int[]) this.output;
                int length = rates.length;
                int rateIndex = 0;
                while (true) {
                    if (rateIndex >= length) {
                        rateIndex = -1;
                        break;
                    }
                    int rate = rates[rateIndex];
                    if (this.sampleRate == rate) {
                        break;
                    }
                    rateIndex++;
                }
                // Channels go in from bit 6 and the rate index from bit 2. With 2 channels and
                // index 4, this gives 64 + 16 = 80.
                int header = ((this.channelCount - 1) << 6) + (rateIndex << 2);
                int index = this.trackIndex;
                // The frame length is split across three bytes. For 107, the top bits (107 >> 11)
                // are 0, the fourth byte is (107 & 2047) >> 3 = 13, and the fifth is ((107 & 7) <<
                // 5) + 31 = 127. The top two bits of trackIndex go into the third byte and its low
                // two bits into the fourth.
                byte[] headerBytes = {-1, -7, (byte) (header + (index >> 2)), (byte) (((index & 3) << 6) + (frameLength >> 11)), (byte) ((frameLength & 2047) >> 3), (byte) (((frameLength & 7) << 5) + 31), -4};
                int size = bufferInfo.size;
                byte[] frame = new byte[size];
                byteBuffer.get(frame, bufferInfo.offset, size);
                return ByteArrays.concat(headerBytes, frame);
        }
    }

    @Override
    public void release() {
        // Stops only if started; otherwise mode 0 only closes its file, so calling it after stop
        // does nothing.
        switch (this.mode) {
            case 0:
                if (this.started) {
                    stop();
                    return;
                }
                try {
                    ((RandomAccessFile) this.output).close();
                } catch (IOException thrown) {
                    throw sneakyThrow(thrown);
                }
                return;
            default:
                if (this.started) {
                    stop();
                    return;
                }
                return;
        }
    }

    @Override
    public void start() {
        try {
            switch (this.mode) {
                case 0:
                    if (this.started) {
                        throw new IllegalStateException("Container already started");
                    }
                    RandomAccessFile file = (RandomAccessFile) this.output;
                    // Leaves room for the 44-byte WAV header.
                    Os.ftruncate(file.getFD(), 0L);
                    Os.lseek(file.getFD(), 44L, OsConstants.SEEK_SET);
                    this.started = true;
                    return;
                default:
                    if (this.started) {
                        throw new IllegalStateException("Container already started");
                    }
                    this.started = true;
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void stop() {
        try {
            switch (this.mode) {
                case 0:
                    if (!this.started) {
                        throw new IllegalStateException("Container not started");
                    }
                    // The flag is cleared before the header is written, so a failure during the
                    // write does not leave the writer marked as started.
                    this.started = false;
                    RandomAccessFile file = (RandomAccessFile) this.output;
                    // If no track was ever added, no header is written and the file is only
                    // closed.
                    if (this.trackIndex >= 0) {
                        // Writes the WAV header now that the data size is known.
                        long filePointer = Os.lseek(file.getFD(), 0L, OsConstants.SEEK_CUR);
                        ByteBuffer allocate = ByteBuffer.allocate(44);
                        allocate.order(ByteOrder.LITTLE_ENDIAN);
                        ValuePair pair;
                        // Lengths that do not fit an int are written as 0. Otherwise a 1044-byte
                        // file gives a RIFF size of 1036 (length minus 8) and a data size of 1000
                        // (length minus 44).
                        if (filePointer >= 2147483647L) {
                            pair = new ValuePair(0, 0);
                        } else {
                            int size = (int) filePointer;
                            pair = new ValuePair(size - 8, size - 44);
                        }
                        int intValue = ((Number) pair.first).intValue();
                        int intValue2 = ((Number) pair.second).intValue();
                        allocate.put(RIFF_TAG);
                        allocate.putInt(intValue);
                        allocate.put(WAVE_TAG);
                        allocate.put(FMT_TAG);
                        allocate.putInt(16);
                        allocate.putShort((short) 1);
                        allocate.putShort((short) this.channelCount);
                        allocate.putInt(this.trackState);
                        allocate.putInt(this.trackState * this.sampleRate);
                        allocate.putShort((short) this.sampleRate);
                        allocate.putShort((short) (this.sampleRate / this.channelCount * 8));
                        allocate.put(DATA_TAG);
                        allocate.putInt(intValue2);
                        ((Buffer) allocate).flip();
                        // Returns to the start of the file so the header fills the gap reserved by
                        // start.
                        Os.lseek(file.getFD(), 0L, OsConstants.SEEK_SET);
                        Os.write(file.getFD(), allocate);
                    }
                    file.close();
                    return;
                default:
                    if (!this.started) {
                        throw new IllegalStateException("Container not started");
                    }
                    this.started = false;
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void writeSample(int i, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) throws ErrnoException, IOException {
        switch (this.mode) {
            case 0:
                KotlinChecks.checkNotNullParameter(bufferInfo, "bufferInfo");
                if (!this.started) {
                    throw new IllegalStateException("Container not started");
                }
                if (this.trackIndex < 0) {
                    throw new IllegalStateException("No track has been added");
                }
                if (this.trackIndex != i) {
                    throw new IllegalStateException(StringFormat.format(i, "Invalid track: "));
                }
                // Writes the buffer's remaining bytes at the current file offset, which is after
                // the header gap. The offset and size in bufferInfo are not read.
                Os.write(((RandomAccessFile) this.output).getFD(), byteBuffer);
                return;
            default:
                KotlinChecks.checkNotNullParameter(bufferInfo, "bufferInfo");
                if (!this.started) {
                    throw new IllegalStateException("Container not started");
                }
                if (this.trackState < 0) {
                    throw new IllegalStateException("No track has been added");
                }
                if (this.trackState != i) {
                    throw new IllegalStateException(StringFormat.format(i, "Invalid track: "));
                }
                // Mode 1 only validates the call here; the bytes it produces come from
                // encodeSample.
                return;
        }
    }

    // Rethrows checked exceptions from the Os calls without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable passes through unchanged.
        // The RuntimeException return type lets callers write "throw" and so end the branch.
        throw (T) thrown;
    }
}
