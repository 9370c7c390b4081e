/*
 * Stand-in for a Flutter embedding internal (io.flutter.embedding.android.KeyEmbedderResponder);
 * Flutter is not served and not rebuilt (an engine). It has the minified members that app.core
 * calls; with no engine there is no key to hand on.
 */
package io.flutter.embedding.android;

import android.view.KeyEvent;

public final class KeyEmbedderResponder {
    public static void a(KeyEmbedderResponder responder, KeyboardMap.KeyPair keyPair, long timestamp, KeyEvent event) {
    }

    public static void b(KeyEmbedderResponder responder, KeyboardMap.KeyPair keyPair, long timestamp, KeyEvent event) {
    }
}
