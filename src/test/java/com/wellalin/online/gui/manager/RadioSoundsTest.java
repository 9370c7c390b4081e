package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;

import host.AssetSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class RadioSoundsTest {

    /** Sound numbers played so far: 1 + the index of the file (radio_on 1, radio_off 2, connect 3 ...). */
    private static List<Integer> played() throws Exception {
        Field field = RadioSounds.class.getDeclaredField("sPool");
        field.setAccessible(true);
        return ((AssetSoundPool) shadowOf((SoundPool) field.get(null))).played;
    }

    /** A game screen started by an earlier test of this JVM leaves a pool made under the plain shadow. */
    @Before
    public void freshPool() throws Exception {
        Field field = RadioSounds.class.getDeclaredField("sPool");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void radioSyncPlaysTheRadioSounds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoicePtt.install(activity);
        // past the sounds' minimum gaps, counted from the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // dialog 20060: the first state is silent, later changes sound
        VoicePtt.onRadioSync("{\"hasRadio\":true,\"on\":true,\"freq\":101,\"micOn\":false}");
        VoicePtt.onRadioSync("{\"hasRadio\":true,\"on\":true,\"freq\":101,\"micOn\":true}");
        SystemClock.sleep(200);
        VoicePtt.onRadioSync("{\"hasRadio\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 4), played());
    }

    @Test
    public void serverSoundIdsAndTheMinimumGap() throws Exception {
        RadioSounds.init(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        played().clear();
        assertTrue(RadioSounds.playServerSound(64035));
        assertTrue(RadioSounds.playServerSound(64035)); // knob again within 60 ms: dropped
        assertFalse(RadioSounds.playServerSound(64099));
        assertTrue(RadioSounds.playServerSoundAt(64011, 0.5f));
        assertTrue(RadioSounds.playUiKind(2));
        assertEquals(List.of(7, 9, 8), played());
    }
}
