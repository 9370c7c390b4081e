/*
 * Checks the radio sound cues. Radio states sent through the overlay manager's custom dialog 20060
 * and server sound ids passed to RadioSounds both end as SoundPool plays, which the tests read
 * back from the pool's shadow. The pool is a static of RadioSounds that outlives a single test, so
 * each test clears its played list before acting.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;

import host.AssetSoundPool;
import host.GameScreen;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioSoundsTest {

    /** Sound numbers played so far: 1 + the index of the file (radio_on 1, radio_off 2, connect 3 ...). */
    private static List<Integer> played() throws Exception {
        // sPool is private and static, so reflection reads it with a null receiver; the list
        // returned is the shadow's own record, so clearing it resets what later asserts see.
        Field field = RadioSounds.class.getDeclaredField("sPool");
        field.setAccessible(true);
        return ((AssetSoundPool) shadowOf((SoundPool) field.get(null))).played;
    }

    private static void radio(String state) {
        CefOverlayManager.getInstance().handleCustomDialog(20060, state);
        // The dialog's handling is posted to the main looper; 200 ms of idle time lets it run
        // before the next state is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void radioSyncPlaysTheRadioSounds() throws Exception {
        GameScreen.join();
        // Clearing after join keeps any sound made while the screen is set up out of the asserted
        // list.
        played().clear();
        // dialog 20060: the first state is silent, later changes sound
        radio("{\"hasRadio\":true,\"on\":true,\"freq\":101,\"micOn\":false}");
        radio("{\"hasRadio\":true,\"on\":true,\"freq\":101,\"micOn\":true}");
        radio("{\"hasRadio\":false}");
        // Only the two later changes, mic on and then the radio gone, make sounds: 1 and then 4.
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
        // The two knob calls give one 7; 64099 adds nothing and returns false, so true means a
        // known id even when the gap drops the play; 64011 at half volume gives 9 and UI kind 2
        // gives 8.
        assertEquals(List.of(7, 9, 8), played());
    }
}
