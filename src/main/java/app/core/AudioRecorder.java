package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * The microphone reader of a recording: 16-bit PCM at the format's rate and channels.
 */
public final class AudioRecorder {
    public final AudioRecord audioRecord;
    private final byte[] buffer;

    public AudioRecorder(AudioParams params, MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int size = Math.max(4096, AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT));
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT, size);
        buffer = new byte[size];
    }

    /** The next chunk read (empty when nothing came). */
    public byte[] read() {
        int n = audioRecord.read(buffer, 0, buffer.length);
        return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
    }
}
