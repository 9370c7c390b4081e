/*
 * Stand-in for Flutter's renderer (io.flutter.embedding.engine.renderer.FlutterRenderer); Flutter
 * is not served and not rebuilt (an engine). Its surface producers are real SurfaceTextures that
 * nothing composites, since no Dart UI draws them.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicLong;

import io.flutter.view.TextureRegistry;

public class FlutterRenderer implements TextureRegistry {
    private static final AtomicLong nextId = new AtomicLong();

    @Override
    public SurfaceProducer createSurfaceProducer() {
        final long id = nextId.getAndIncrement();
        final SurfaceTexture texture = new SurfaceTexture(false);
        final Surface surface = new Surface(texture);
        return new SurfaceProducer() {
            private int width;
            private int height;

            @Override public long id() { return id; }

            @Override public void setSize(int w, int h) {
                width = w;
                height = h;
                texture.setDefaultBufferSize(w, h);
            }

            @Override public int getWidth() { return width; }

            @Override public int getHeight() { return height; }

            @Override public Surface getSurface() { return surface; }

            @Override public void release() {
                surface.release();
                texture.release();
            }
        };
    }
}
