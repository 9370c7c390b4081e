/*
 * Stand-in for a Flutter embedding internal (io.flutter.embedding.android.KeyboardMap); Flutter is
 * not served and not rebuilt (an engine). Only the type that app.core names.
 */
package io.flutter.embedding.android;

public final class KeyboardMap {
    public static final class KeyPair {
    }
}
