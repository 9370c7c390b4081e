package app.core;

import android.os.Handler;
import android.os.Message;

/**
 * The main-looper callback of a SharedHolder; it leaves every message to the handler.
 */
public final class MainThreadCallback implements Handler.Callback {
    public final SharedHolder owner;
    public final int kind;

    public MainThreadCallback(SharedHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
