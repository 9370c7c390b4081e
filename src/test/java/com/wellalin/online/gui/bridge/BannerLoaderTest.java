/*
 * Tests BannerLoader with its natives played by ShadowBannerLoader, which queues requests in the
 * engine's "key\turl\ttargetPx" form and records the answers by key. One test puts a picture into
 * the loader's cache under the name the loader derives from its key and checks the size it hands
 * back. The other checks the failure code returned for a refused address.
 */
package com.wellalin.online.gui.bridge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerLoaderTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Starts the loader before each test; BannerLoader.start is called again for every test.
        BannerLoader.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCachedPictureIsScaledToAPowerOfTwoAndHandedToTheEngine() throws Exception {
        // The loader runs once per process: its cache folder is the one of the test that started it.
        Field dirField = BannerLoader.class.getDeclaredField("sDir");
        dirField.setAccessible(true);
        // sDir is static, so it is read with get(null).
        File dir = (File) dirField.get(null);
        dir.mkdirs();
        String key = "billboard-7";
        // The file name is the SHA-1 of the UTF-8 key, written as 40 lowercase hex digits with
        // zero padding, and the cached file is that name plus ".img".
        String name = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))));
        Bitmap picture = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".img"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // With a target of 512, the 300×150 picture comes back as 256×128. Each side drops to a
        // power of two, 300 to 256 and 150 to 128, and the 2:1 shape is kept.
        assertEquals("ready 256x128 of 300x150", ShadowBannerLoader.request(key, "https://cdn.game.example/banner/7.png", 512));
    }

    @Test
    public void aPictureOnALocalAddressIsRefused() throws Exception {
        // The stand-in answers on a loopback address, which the loader's address check refuses.
        assertEquals("failed " + BannerLoader.F_BLOCKED, ShadowBannerLoader.request("billboard-8", "https://cdn.game.example/banner/8.png", 512));
    }
}
