/*
 * Exercises the engine's movie entries on a Samp activity. movieStart resolves a page link on a
 * background thread named MovieResolver, and MovieMgr's private moviePlayer, read by reflection,
 * then prepares the resolved media address. Tests either poll until that player is ready or join
 * the resolver thread and idle the main looper before checking whether a player exists. Besides
 * the normal path, they cover a link the service refuses and a stop that arrives while resolution
 * is still running.
 */
package com.wellalin.online.core.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.jalnozo.devtech.NvEventQueueActivity;
import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.manager.GameSingletons;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The engine's movie entries on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class MovieMgrTest {

    private Samp game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        GameSingletons.forget();
        game = Robolectric.buildActivity(Samp.class).setup().get();
    }

    private MovieMgr movies() throws Exception {
        // movieMgr is declared on NvEventQueueActivity, so it is looked up there rather than on
        // Samp.
        Field field = NvEventQueueActivity.class.getDeclaredField("movieMgr");
        field.setAccessible(true);
        return (MovieMgr) field.get(game);
    }

    private ExoPlayer player() throws Exception {
        Field field = MovieMgr.class.getDeclaredField("moviePlayer");
        field.setAccessible(true);
        return (ExoPlayer) field.get(movies());
    }

    /** The player MovieMgr started, once it is ready (the clock moves with the main looper); null after 10 s. */
    private ExoPlayer readyPlayer() throws Exception {
        // There are at most 200 rounds of 50 ms, about 10 s. The sleep lets the resolver thread
        // run, and idleFor advances the looper clock that playback runs on, until the player
        // reports STATE_READY.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ExoPlayer player = player();
            if (player != null && player.getPlaybackState() == Player.STATE_READY) return player;
        }
        return null;
    }

    @Test
    public void movieStartResolvesTheVideoAndPreparesThePlayer() throws Exception {
        game.movieStart(7, "https://www.youtube.com/watch?v=standin-clip", 640, 360, 0);
        ExoPlayer player = readyPlayer();
        assertNotNull(player);
        // The watch link was turned into the direct media address that the player loaded.
        assertEquals("https://www.youtube.com/videos/standin-clip.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The engine's frame step reads the texture's transform.
        assertEquals(16, game.movieUpdateTex().length);
        game.movieSetVolume(1.7f);
        shadowOf(Looper.getMainLooper()).idle();
        // A requested volume of 1.7 ends up as 1.0 on the player, so values above full volume are
        // held at 1.
        assertEquals(1f, player.getVolume(), 0f);

        game.movieStop();
        shadowOf(Looper.getMainLooper()).idle();
        // Once stopped, both the player field and the texture transform are null.
        assertNull(player());
        assertNull(game.movieUpdateTex());
    }

    @Test
    public void aVideoTheServiceRefusesStartsNoPlayer() throws Exception {
        game.movieStart(7, "https://youtu.be/no-such-clip", 640, 360, 0);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joins the resolver thread, waiting up to 10 s, so the refusal has been handled
            // before the check.
            if (t.getName().equals("MovieResolver")) t.join(10_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());
    }

    @Test
    public void movieStopWhileTheVideoResolvesStartsNoPlayer() throws Exception {
        game.movieStart(7, "https://www.youtube.com/watch?v=standin-clip", 640, 360, 0);
        // The stop comes right after the start, while the link is still resolving on
        // MovieResolver.
        game.movieStop();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("MovieResolver")) t.join(10_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());
    }
}
