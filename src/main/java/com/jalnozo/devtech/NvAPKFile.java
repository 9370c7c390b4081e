package com.jalnozo.devtech;

import java.io.InputStream;

/**
 * An open file of the APK for the engine: the stream it reads from.
 */
public class NvAPKFile {
    public InputStream is;
}
