package app.core;

import android.system.ErrnoException;

import java.io.IOException;

/** Encodes the recorded audio it is given. */
public interface AudioEncoder {
    void start();

    void queueInput(byte[] data) throws ErrnoException, IOException;

    void stop();

    /** One chunk of PCM (TaskRunner 23). */
    default void encode(byte[] data) throws ErrnoException, IOException {
        queueInput(data);
    }
}
