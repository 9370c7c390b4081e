/*
 * Stand-in for Flutter's texture registry (io.flutter.view.TextureRegistry); Flutter is not served
 * and not rebuilt (an engine).
 */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    SurfaceProducer createSurfaceProducer();

    /** A surface that Java draws into and Dart shows as the texture with this id. */
    interface SurfaceProducer {
        long id();

        void setSize(int width, int height);

        int getWidth();

        int getHeight();

        Surface getSurface();

        void release();
    }
}
