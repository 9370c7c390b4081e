package app.core;

import android.os.Handler;
import android.os.Looper;

/** A Handler on a given looper; kind tells its users apart (library leftover). */
public final class MainHandler extends Handler {
    public final int kind;

    public MainHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
