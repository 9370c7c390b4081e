package app.core;

/** Takes the encoded audio. */
public interface AudioSink {
    void write(byte[] data);
}
