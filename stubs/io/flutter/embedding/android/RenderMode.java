/*
 * Stand-in for Flutter's render mode (io.flutter.embedding.android.RenderMode); Flutter is not
 * served and not rebuilt (an engine).
 */
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}
