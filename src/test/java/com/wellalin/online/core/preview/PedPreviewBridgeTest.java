/*
 * Checks PedPreviewBridge's shared preview texture. attach creates one SurfaceProducer texture on
 * a FlutterEngine and returns its id, and later attaches reuse that texture. Only the detach that
 * matches the last attach releases it, after which getTextureId returns -1. One test goes through
 * Dart's pedPreview* calls on the game screen, and the other calls the static methods directly.
 */
package com.wellalin.online.core.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.manager.GameSingletons;

import host.GameScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.TextureRegistry;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PedPreviewBridgeTest {

    private static String producerSize() throws Exception {
        // producer is a static field, so it is read with get(null), and its current size is
        // reported as "WxH".
        Field f = PedPreviewBridge.class.getDeclaredField("producer");
        f.setAccessible(true);
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) f.get(null);
        return producer.getWidth() + "x" + producer.getHeight();
    }

    /** Ped preview on the game screen: Dart's pedPreview* calls. */
    @Test
    public void dartAttachesResizesAndDetachesThePreviewTexture() throws Exception {
        GameSingletons.forget();
        Samp game = Robolectric.buildActivity(Samp.class).setup().get();

        Map<?, ?> attached = (Map<?, ?>) GameScreen.dart(game, "pedPreviewAttach", Map.of());
        assertEquals(false, attached.get("flipY"));
        assertEquals(PedPreviewBridge.getTextureId(), attached.get("textureId"));
        assertNotEquals(-1L, attached.get("textureId"));
        // An attach with an empty argument map gives a producer of 512×768.
        assertEquals("512x768", producerSize());
        GameScreen.dart(game, "pedPreviewResize", Map.of("width", 256, "height", 128));
        // A resize changes the size of the same producer in place.
        assertEquals("256x128", producerSize());

        GameScreen.dart(game, "pedPreviewDetach", null);
        assertEquals(-1L, PedPreviewBridge.getTextureId());
    }

    @Test
    public void attachSharesOneTextureUntilTheLastDetach() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // A null engine gives -1, and it does not count as an attach, since two detaches are
        // enough below.
        assertEquals(-1L, PedPreviewBridge.attach(null, 256, 256));

        long id = PedPreviewBridge.attach(engine, 256, 256);
        assertNotEquals(-1L, id);
        // The second attach asks for another size yet returns the same id.
        assertEquals(id, PedPreviewBridge.attach(engine, 512, 384));

        PedPreviewBridge.detach();
        // One detach is still left to balance the two attaches, so the texture stays.
        assertEquals(id, PedPreviewBridge.getTextureId());
        PedPreviewBridge.detach();
        assertEquals(-1L, PedPreviewBridge.getTextureId());
    }
}
