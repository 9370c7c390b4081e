package app.core;

import android.system.ErrnoException;

import java.io.IOException;

/** Encodes the recorded audio it is given. */
public interface AudioEncoder {
    void start();

    void queueInput(byte[] data) throws ErrnoException, IOException;

    void stop();
}
