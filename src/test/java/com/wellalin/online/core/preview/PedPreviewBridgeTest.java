package com.wellalin.online.core.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PedPreviewBridgeTest {

    @Test
    public void attachSharesOneTextureUntilTheLastDetach() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        assertEquals(-1L, PedPreviewBridge.attach(null, 256, 256));

        long id = PedPreviewBridge.attach(engine, 256, 256);
        assertNotEquals(-1L, id);
        assertEquals(id, PedPreviewBridge.attach(engine, 512, 384));

        PedPreviewBridge.detach();
        assertEquals(id, PedPreviewBridge.getTextureId());
        PedPreviewBridge.detach();
        assertEquals(-1L, PedPreviewBridge.getTextureId());
    }
}
