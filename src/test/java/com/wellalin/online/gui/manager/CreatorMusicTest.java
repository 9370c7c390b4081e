/*
 * Drives CreatorMusic through its static action-map entry point under Robolectric, with
 * StandInServer started and StandInMedia installed before each test. Each request is a one-key map
 * naming an action, sent directly or through GameScreen.dart as the Flutter side sends it, and
 * each reply is a state map read by key. Starting is asynchronous: the first reply still says
 * loading, so startPlaying polls until the playlist has arrived. Every test ends by sending stop.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.wellalin.online.core.Samp;

import host.GameScreen;
import host.StandInMedia;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreatorMusicTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInMedia.install();
    }

    @After
    public void tearDown() {
        // CreatorMusic is used through static calls, so stop is sent after each test to end any
        // playback it began.
        call("stop");
    }

    private static Map<String, Object> call(String action) {
        return CreatorMusic.call(Collections.singletonMap("action", action));
    }

    /** Runs the main looper until the playlist fetch has come back and the first track plays. */
    private static Map<String, Object> startPlaying() throws Exception {
        Map<String, Object> state = call("start");
        // Up to 200 rounds 25 ms apart, about 5 s. The sleep gives work off the main thread time
        // to finish, then idling the main looper runs what it posted. If loading never turns
        // false, the last state is returned and the caller's asserts fail; a reply without a
        // loading key would throw on unboxing.
        for (int i = 0; i < 200 && (Boolean) state.get("loading"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            state = call("state");
        }
        return state;
    }

    @Test
    public void theFlutterUiStartsTheCreatorPlaylistTrackAfterTrack() throws Exception {
        Samp game = GameScreen.join();
        // The vsCreatorMusic call through the game screen answers before the fetch returns, so
        // loading is still true.
        Map<?, ?> state = (Map<?, ?>) GameScreen.dart(game, "vsCreatorMusic", Collections.singletonMap("action", "start"));
        assertEquals(true, state.get("loading"));
        state = startPlaying();
        assertEquals(2, state.get("count"));
        assertEquals("Creator Intro", state.get("title"));
        assertEquals(true, state.get("playing"));
        // The duration must exceed 2900, and the 3100 ms idle below outruns it so the first track
        // finishes.
        assertTrue((Integer) state.get("dur") > 2900);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        state = call("state");
        assertEquals("Creator Outro", state.get("title"));
        assertEquals(true, state.get("playing"));

        // next wraps from the last track to the first
        assertEquals(0, call("next").get("index"));
        assertEquals(false, ((Map<?, ?>) GameScreen.dart(game, "vsCreatorMusic", Collections.singletonMap("action", "stop"))).get("playing"));
    }

    @Test
    public void backgroundHoldsPlaybackUntilForeground() throws Exception {
        startPlaying();
        CreatorMusic.onBackground();
        assertEquals(false, call("state").get("playing"));
        CreatorMusic.onForeground();
        assertEquals(true, call("state").get("playing"));
        // a toggle pauses, and the foreground does not undo it
        call("toggle");
        CreatorMusic.onForeground();
        assertEquals(false, call("state").get("playing"));
    }

    @Test
    public void aTrackThatFailsToPlayIsNotReportedPlaying() throws Exception {
        // A 3000 ms track with no preparation delay that raises MEDIA_ERROR_UNKNOWN 500 ms into
        // playback; the provider hands this same info to every data source.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        startPlaying();
        // 600 ms passes the 500 ms error offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Map<String, Object> state = call("state");
        assertEquals("Lagu gagal diputar", state.get("error"));
        assertEquals(false, state.get("playing"));
    }
}
