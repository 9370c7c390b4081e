package host;

import com.wellalin.online.voice.VoiceRecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's voice stream for VoiceRecorder (its natives), as the engine plays it: 20 ms frames
 * of 48 kHz mono PCM, and a record of what Java hands over.
 */
@Implements(VoiceRecorder.class)
public class EngineVoice {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static final AtomicInteger pushed = new AtomicInteger();

    @Implementation
    protected void nativeInitPushStream(int sampleRate, int channels) {
        calls.add("init " + sampleRate + "/" + channels);
    }

    @Implementation
    protected int nativeGetFrameSizeBytes() {
        return 1920;
    }

    @Implementation
    protected void nativePushAudio(byte[] data, int size) {
        if (size == 1920) pushed.incrementAndGet();
    }

    @Implementation
    protected void nativeStartRecording() {
        calls.add("start");
    }

    @Implementation
    protected void nativeStopRecording() {
        calls.add("stop");
    }
}
