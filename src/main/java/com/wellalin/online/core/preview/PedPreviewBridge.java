/*
 * Shares one Flutter SurfaceProducer among callers by counting attaches, and hands its Surface to
 * native code. The first attach creates the producer; later attaches only count and resize. The
 * last detach clears the native surface and releases the producer. All state is static and guarded
 * by the class lock, and the private publish runs only from inside the synchronized methods.
 */
package com.wellalin.online.core.preview;

import android.view.Surface;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.TextureRegistry;

public final class PedPreviewBridge {
    private static final boolean FLIP_Y = false;

    private static TextureRegistry.SurfaceProducer producer;
    private static long textureId = -1L;
    /**
     * Attaches not yet matched by a detach. For example, two attaches give 2, and the first detach
     * only drops it to 1 while keeping the producer.
     */
    private static int refs = 0;

    private PedPreviewBridge() {}

    public static boolean isFlipY() {
        return FLIP_Y;
    }

    public static synchronized long attach(FlutterEngine engine, int width, int height) {
        if (engine == null) {
            return -1L;
        }
        // Later callers share the existing texture; resize republishes the surface only if the
        // size actually changed.
        if (producer != null) {
            refs++;
            resize(width, height);
            return textureId;
        }

        try {
            producer = engine.getRenderer().createSurfaceProducer();
            producer.setSize(width, height);
            textureId = producer.id();
            refs = 1;
        } catch (Throwable ignored) {
            producer = null;
            textureId = -1L;
            return -1L;
        }
        publish(true);

        return textureId;
    }

    public static synchronized void detach() {
        if (refs > 1) {
            refs--;
            return;
        }

        refs = 0;
        // Native code gets a null surface before the producer is released, so it drops the surface
        // first.
        publish(false);

        TextureRegistry.SurfaceProducer current = producer;
        producer = null;
        if (current != null) {
            try {
                current.release();
            } catch (Throwable ignored) {
            }
        }
        textureId = -1L;
    }

    public static synchronized long getTextureId() {
        return textureId;
    }

    /**
     * Sends null when disabled or when getSurface fails; errors from the native call are
     * swallowed.
     */
    private static void publish(boolean enabled) {
        Surface surface = null;
        if (enabled && producer != null) {
            try {
                surface = producer.getSurface();
            } catch (Throwable ignored) {
            }
        }
        try {
            nativeSetSurface(surface);
        } catch (Throwable ignored) {
        }
    }

    public static synchronized void refresh() {
        if (producer == null) {
            return;
        }
        publish(true);
    }

    public static synchronized void resize(int width, int height) {
        if (producer == null) {
            return;
        }
        if (producer.getWidth() == width && producer.getHeight() == height) {
            return;
        }
        producer.setSize(width, height);
        publish(true);
    }

    private static native void nativeSetSurface(Surface surface);
}
