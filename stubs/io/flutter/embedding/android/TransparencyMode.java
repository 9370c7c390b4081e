/*
 * Stand-in for Flutter's transparency mode (io.flutter.embedding.android.TransparencyMode); Flutter
 * is not served and not rebuilt (an engine).
 */
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
