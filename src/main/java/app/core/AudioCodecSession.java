/*
 * Feeds raw PCM byte chunks into a codec wrapper and stamps each chunk with a presentation time.
 * The time comes from how many frames have been queued so far. The constructor reads the frame
 * size and sample rate from the MediaFormat. start adds the track and starts the codec once.
 * queueInput then either encodes the chunk and forwards the output to the sink, or writes the
 * sample directly. Input queued before start or after stop is dropped.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.system.ErrnoException;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioCodecSession implements AudioEncoder {

  public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  public final ContainerWriter codec;
  public boolean started;
  /**
   * Running total of frames queued since construction; neither start nor stop resets it, so
   * timestamps keep rising across restarts.
   */
  public long sampleCount;
  public final int sampleRate;
  public final int frameSizeBytes;
  public final MediaFormat format;
  public final AudioSink sink;
  /**
   * Stays -1 until start registers the format with the codec wrapper.
   */
  public int trackIndex = -1;

  public AudioCodecSession(
    AudioParams params,
    AudioSource source,
    MediaFormat mediaFormat,
    AudioSink sink
  ) throws IOException, IllegalAccessException {
    this.format = mediaFormat;
    this.sink = sink;
    ContainerWriter audioCodec = source.createCodec(params.config);
    this.codec = audioCodec;
    this.frameSizeBytes = this.format.getInteger("x-frame-size-in-bytes");
    this.sampleRate = this.format.getInteger("sample-rate");
  }

  @Override
  public void start() {
    if (this.started) {
      return;
    }

    // The track is added before the codec starts, and every later sample is tagged with the
    // returned index.
    this.trackIndex = this.codec.addTrack(this.format);
    this.codec.start();
    this.started = true;
  }

  @Override
  public void queueInput(byte[] data) throws ErrnoException, IOException {
    if (!this.started) {
      return;
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    // Whole frames in the chunk: 4096 bytes with a 4-byte frame give 1024, and a trailing partial
    // frame is not counted.
    int frameCount = byteBuffer.remaining() / this.frameSizeBytes;
    this.bufferInfo.offset = byteBuffer.position();
    this.bufferInfo.size = byteBuffer.limit();
    // Time of the chunk's first frame, computed before sampleCount advances: 44100 frames queued
    // at 44100 Hz gives 1,000,000 µs. Multiplying before dividing keeps sub-second precision.
    this.bufferInfo.presentationTimeUs = this.sampleCount * 1000000L / this.sampleRate;

    if (this.codec.canAcceptSamples()) { // 异步队列时
      byte[] encodeOutput = this.codec.encodeSample(this.trackIndex, byteBuffer, this.bufferInfo);
      this.sink.write(encodeOutput);
    } else { // 同步队列时
      this.codec.writeSample(this.trackIndex, byteBuffer, this.bufferInfo);
    }
    this.sampleCount += frameCount;
  }

  @Override
  public void stop() {
    if (this.started) {
      this.started = false;
      this.codec.stop();
    }
  }
}
