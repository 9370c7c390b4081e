/*
 * Checks in-world speakers fed by dialog 20247 lines: whether they play and their left and right
 * volumes, measured against the listener position held in EngineListener.at. Every MediaPlayer the
 * code creates is caught by a ShadowMediaPlayer create listener into players, so the tests reach
 * players made inside the manager. tearDown sends a clear line and unsets the position, so no
 * speaker or position reaches the next test.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import host.EngineListener;
import host.GameScreen;
import host.StandInMedia;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** In-world speakers from the server's sync lines (dialog 20247), heard where the player stands. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerAudioTest {

    private static final String TRACK = "https://cdn.vsmusic.example/app/v2/vsmusic/library/kota-pagi.mp3";

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInMedia.install();
        // The create listener is static and is set again for each test, so it always adds to this
        // instance's fresh list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GameScreen.join();
        // The listener starts at the origin; tests move it by assigning a new array.
        EngineListener.at = new float[] {0f, 0f, 0f};
    }

    @After
    public void tearDown() {
        sync("{\"t\":\"clear\"}");
        EngineListener.at = null;
    }

    private static void sync(String line) {
        CefOverlayManager.getInstance().handleCustomDialog(20247, line);
        // 300 ms of looper time lets the line's handling and the playback start that follows it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aSpeakerInRangePlaysPlacedBesideTheListener() {
        sync("{\"t\":\"src\",\"id\":\"s1\",\"url\":\"" + TRACK + "\",\"state\":1,\"x\":3,\"range\":20,\"vol\":80}");
        assertEquals(1, players.size());
        MediaPlayer speaker = players.get(0);
        assertTrue(speaker.isPlaying());
        // within 4 m at full volume (80 % of the listener's 80 %), 3 m to the right: the left channel at 30 %
        assertEquals(0.64f, shadowOf(speaker).getRightVolume(), 0.001f);
        assertEquals(0.192f, shadowOf(speaker).getLeftVolume(), 0.001f);

        sync("{\"t\":\"rm\",\"id\":\"s1\"}");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(speaker).getState());
    }

    @Test
    public void distanceDecidesWhetherASpeakerPlays() {
        EngineListener.at = new float[] {40f, 0f, 0f};
        sync("{\"t\":\"src\",\"id\":\"far\",\"url\":\"" + TRACK + "\",\"state\":1,\"range\":20}");
        // At 40 m the speaker is outside its 20 m range, so no MediaPlayer is created at all.
        assertEquals(0, players.size());
        // walking in starts it: 12 m away, half way out of the range, a quarter as loud, on the left
        EngineListener.at = new float[] {12f, 0f, 0f};
        // No new sync line is sent, so the speaker starts only because the listener's position is
        // checked again while the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(players.get(0).isPlaying());
        // 12 m lies half way from the 4 m full-volume radius to the 20 m range; a quarter of 0.64
        // is 0.16 on the near left side, and 0.16 × 0.3 = 0.048 on the right.
        assertEquals(0.16f, shadowOf(players.get(0)).getLeftVolume(), 0.001f);
        assertEquals(0.048f, shadowOf(players.get(0)).getRightVolume(), 0.001f);
        // far out of range the player is let go
        EngineListener.at = new float[] {60f, 0f, 0f};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // State END means the MediaPlayer was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
