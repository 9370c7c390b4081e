/*
 * Captures mono 16-bit PCM from the microphone at 48000 Hz and hands it to native code as a push
 * stream. init must run first: it checks the RECORD_AUDIO permission, builds the AudioRecord with
 * a fallback audio source, may attach echo cancellation, and sets up the native stream, whose
 * frame size ends up in bufferSizeBytes. StartCapture starts recording, creates a bounded queue
 * and two worker threads, and runEncodeLoop drains that queue into nativePushAudio. StopCapture
 * tears this down in a fixed order. The recording flag, the queue and the threads are shared
 * between the caller and the workers.
 */
package com.wellalin.online.voice;

import app.core.VoiceTaskRunnable;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.jalnozo.devtech.NvEventQueueActivity;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * VoiceRecorder — captures microphone audio with AudioRecord and pushes the
 * PCM data to the native side.
 */

public class VoiceRecorder {

    private static final String TAG = "VoiceRecorder";

    // AudioRecord — captures from microphone
    public AudioRecord audioRecord;
    /**
     * Always 1 after a successful init, and passed to the native stream as its channel count.
     */
    public int channelCount;
    /**
     * Volatile, so a value set by StartCapture or StopCapture is seen by other threads without
     * locking. It also makes a second start or stop a no-op.
     */
    public volatile boolean recording;
    /**
     * Non-null only when init attached echo cancellation under the conditions checked there.
     */
    public AcousticEchoCanceler echoCanceler;

    /**
     * Holds minBuf * 4 while the AudioRecord is built, then is overwritten by the frame size the
     * native side reports. After init it is a native frame size, not the AudioRecord buffer size.
     */
    public int bufferSizeBytes;

    public Thread recordThread;
    public Thread encodeThread;
    /**
     * Bounded hand-off between the worker threads. It is recreated with capacity 16 on each start
     * and set to null on stop.
     */
    public ArrayBlockingQueue<byte[]> encodeQueue;

    /**
     * Stays 0 until init passes the minimum-buffer check, then is fixed at 48000.
     */
    public int sampleRate;

    /**
     * nativeInitPushStream must be called before nativeGetFrameSizeBytes, which is the order init
     * uses.
     */
    private native void nativeInitPushStream(int sampleRate, int channels);
    private native int nativeGetFrameSizeBytes();
    private native void nativePushAudio(byte[] data, int size);
    private native void nativeStartRecording();
    private native void nativeStopRecording();

    public final Context appContext;

    public VoiceRecorder(NvEventQueueActivity activity) {
        this.appContext = activity.getApplicationContext();
        Log.d(TAG, "VoiceRecorder created");
    }

    public final void init() {
        Log.d(TAG, "init(): desiredSampleRate=48000 channels=1");

        // Without the permission init returns early and leaves audioRecord null, which
        // StartCapture later reports as not initialized.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "init(): RECORD_AUDIO permission not granted, voice disabled");
            return;
        }

        channelCount = 1;

        int minBuf = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format, so any
        // non-positive result aborts init with an exception instead of building a recorder.
        if (minBuf <= 0) {
            throw new IllegalStateException("Taxa de amostragem 48000Hz não suportada pelo dispositivo");
        }
        sampleRate = 48000;
        Log.d(TAG, "init(): selected sampleRate=" + sampleRate);

        minBuf = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The record buffer is four times the minimum; for example, a minBuf of 3840 bytes gives
        // 15360 bytes.
        bufferSizeBytes = minBuf * 4;
        Log.d(TAG, "init(): minBuf=" + minBuf + " recordBufferSize=" + bufferSizeBytes);

        AudioManager audioManager = (AudioManager) appContext.getSystemService(android.content.Context.AUDIO_SERVICE);

        // API 29 and later try VOICE_PERFORMANCE first, while older versions go straight to
        // VOICE_COMMUNICATION.
        int audioSource = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                ? android.media.MediaRecorder.AudioSource.VOICE_PERFORMANCE
                : android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        Log.d(TAG, "init(): audioSource=" + audioSource);

        audioRecord = new AudioRecord.Builder()
                .setAudioSource(audioSource)
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .build())
                .setBufferSizeInBytes(bufferSizeBytes)
                .build();

        // If the first build did not initialize, one retry is made with VOICE_COMMUNICATION.
        // audioSource is updated so the echo-canceller check below sees the source actually in
        // use.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.w(TAG, "init(): VOICE_PERFORMANCE failed, retrying with VOICE_COMMUNICATION");
            audioRecord.release();
            audioSource = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            audioRecord = new AudioRecord.Builder()
                    .setAudioSource(audioSource)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .build())
                    .setBufferSizeInBytes(bufferSizeBytes)
                    .build();
        }

        // A second failure aborts init with an exception, before any native setup.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            int failedState = audioRecord.getState();
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("AudioRecord init failed, state=" + failedState);
        }
        Log.d(TAG, "init(): AudioRecord initialized");

        // AEC is only enabled when no headset-type output device is connected.
        boolean hasExternalOutput = false;
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        // One matching output device is enough, so the loop stops at the first match.
        for (AudioDeviceInfo dev : outputDevices) {
            int t = dev.getType();
            if (t == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || t == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || t == AudioDeviceInfo.TYPE_USB_HEADSET
                    || t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || t == AudioDeviceInfo.TYPE_USB_DEVICE
                    || t == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                hasExternalOutput = true;
                break;
            }
        }

        // Echo cancellation needs three things: the VOICE_COMMUNICATION source, no headset-type
        // output, and platform support. On API 29 and later the source condition holds only after
        // the fallback above. If create returns null, no canceller is attached.
        if (!hasExternalOutput
                && audioSource == android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION
                && AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
                Log.d(TAG, "AEC enabled");
            }
        } else {
            Log.d(TAG, "AEC skipped (headset=" + hasExternalOutput + " source=" + audioSource + ")");
        }

        // This runs only after the AudioRecord is ready, and the native frame size then replaces
        // bufferSizeBytes.
        nativeInitPushStream(sampleRate, channelCount);
        bufferSizeBytes = nativeGetFrameSizeBytes();
        Log.d(TAG, "init(): aligned bufferSize=" + bufferSizeBytes);

        Log.d(TAG, "init(): done");
    }

    /**
     * Consumes chunks in queue order on the calling thread and leaves the loop only through
     * InterruptedException. An interrupt that arrives during nativePushAudio makes the next take
     * throw at once.
     */
    public static void runEncodeLoop(VoiceRecorder r) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        Log.d(TAG, "encodeThread: running");
        try {
            // Blocks until a chunk is available.
            while (true) {
                byte[] chunk = r.encodeQueue.take();
                // The whole array length is passed as the size, so each queued chunk must hold
                // exactly the bytes to push.
                r.nativePushAudio(chunk, chunk.length);
            }
        } catch (InterruptedException ignored) {
        }
        Log.d(TAG, "encodeThread: interrupted");
        Log.d(TAG, "encodeThread: exiting");
    }

    public final void StartCapture() {
        Log.d(TAG, "start(): called");
        // A call while already recording is ignored, so the worker threads are never duplicated.
        if (recording) {
            Log.w(TAG, "start(): already recording");
            return;
        }

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "start(): RECORD_AUDIO not granted, voice disabled");
            // Missing permission is reported by posting a VoiceTaskRunnable with code 2 to the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new VoiceTaskRunnable(this, 2));
            return;
        }
        if (audioRecord == null) {
            Log.w(TAG, "start(): not initialized, voice disabled");
            return;
        }

        audioRecord.startRecording();
        // If the device does not enter the recording state, nothing native is started and
        // recording stays false.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.e(TAG, "start(): failed to start recording");
            return;
        }
        nativeStartRecording();
        // recording is already true before either worker thread starts. A fresh capacity-16 queue
        // follows, then the encoder thread (code 0) is started before the recorder thread (code
        // 1).
        recording = true;
        encodeQueue = new ArrayBlockingQueue<>(16);
        encodeThread = new Thread(new VoiceTaskRunnable(this, 0), "VoiceEncoder");
        encodeThread.start();
        recordThread = new Thread(new VoiceTaskRunnable(this, 1), "VoiceRecorder");
        recordThread.start();
        Log.d(TAG, "start(): threads started");
    }

    /**
     * Order: stop native recording and clear the flag, join the record thread, interrupt and join
     * the encoder, then drop the queue and stop the AudioRecord.
     */
    public final void StopCapture() {
        Log.d(TAG, "stop(): called");
        if (!recording) {
            Log.w(TAG, "stop(): not recording");
            return;
        }
        nativeStopRecording();
        recording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "stop(): interrupted", e);
        }
        if (encodeThread != null) {
            // If this thread is running runEncodeLoop, that loop ends only through
            // InterruptedException, so without this interrupt the join below would wait forever in
            // take.
            encodeThread.interrupt();
            try {
                encodeThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "stop(): interrupted (encode)", e);
            }
            encodeThread = null;
        }
        // Chunks still queued at this point are discarded rather than pushed.
        if (encodeQueue != null) {
            encodeQueue.clear();
            encodeQueue = null;
        }
        // The AudioRecord is stopped but kept, so a later StartCapture reuses it without another
        // init.
        audioRecord.stop();
        Log.d(TAG, "stop(): audioRecord stopped");
    }
}
