/*
 * Runnable that hands a stored responder, key pair, timestamp and key event to a static method of
 * KeyEmbedderResponder, so that the call can be posted and run later. The mode fixed at
 * construction picks the method: 0 calls b, and any other value calls a, always with the same four
 * arguments.
 */
package app.core;

import android.view.KeyEvent;

import io.flutter.embedding.android.KeyEmbedderResponder;
import io.flutter.embedding.android.KeyboardMap;

public final class KeyEventRunnable implements Runnable {
    public final int mode;
    public final KeyboardMap.KeyPair keyPair;
    public final KeyEmbedderResponder responder;
    public final long timestamp;
    public final KeyEvent event;

    public KeyEventRunnable(KeyEmbedderResponder responder, KeyboardMap.KeyPair keyPair, long timestamp, KeyEvent keyEvent, int mode) {
        this.mode = mode;
        this.responder = responder;
        this.keyPair = keyPair;
        this.timestamp = timestamp;
        this.event = keyEvent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                KeyEmbedderResponder.b(this.responder, this.keyPair, this.timestamp, this.event);
                return;
            default:
                KeyEmbedderResponder.a(this.responder, this.keyPair, this.timestamp, this.event);
                return;
        }
    }
}
