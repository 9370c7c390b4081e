package com.wellalin.online.core.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.wellalin.online.launcher.activity.LauncherActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MovieMgrTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** The player MovieMgr started, once it is ready (the clock moves with the main looper); null after 10 s. */
    private static ExoPlayer readyPlayer(MovieMgr mgr) throws Exception {
        Field field = MovieMgr.class.getDeclaredField("moviePlayer");
        field.setAccessible(true);
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ExoPlayer player = (ExoPlayer) field.get(mgr);
            if (player != null && player.getPlaybackState() == Player.STATE_READY) return player;
        }
        return null;
    }

    @Test
    public void movieStartResolvesTheVideoAndPreparesThePlayer() throws Exception {
        MovieMgr mgr = new MovieMgr(Robolectric.buildActivity(LauncherActivity.class).setup().get(), () -> { });
        mgr.start(7, "https://www.youtube.com/watch?v=standin-clip", 640, 360, 0);
        ExoPlayer player = readyPlayer(mgr);
        assertNotNull(player);
        assertEquals("https://www.youtube.com/videos/standin-clip.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        mgr.stop();
    }
}
