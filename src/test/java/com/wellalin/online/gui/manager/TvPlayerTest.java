/*
 * Runs a full game activity and drives one TV, id 3, through the server's sync lines shown through
 * Dialog, the activity lifecycle and a Flutter TV settings call. The TV's private state is read by
 * reflection from TvPlayer's static sTvs map. TV is a src line cut off after "state":, so each use
 * appends the state digit and the closing brace. clearTvs empties the static TVs after every test,
 * and the main looper is idled after each step so posted work has run.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.os.Looper;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.dialogs.Dialog;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.GameScreen;
import host.StandInMedia;
import standin.StandInServer;

/** The in-game TV screens on the game screen: the server's TV sync dialog and Flutter's TV settings. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerTest {

    private static final String TV = "{\"t\":\"src\",\"id\":3,\"model\":1,\"x\":1,\"y\":2,\"z\":3,\"rot\":90,"
            + "\"url\":\"https://www.youtube.com/videos/standin-clip.mp4\",\"pos\":0,\"state\":";
    private ActivityController<Samp> game;

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        StandInMedia.install();
        GameSingletons.forget();
        // Singletons are forgotten before the build, so this activity sets up its own overlay and
        // TV handling.
        game = Robolectric.buildActivity(Samp.class).setup();
        idle();
    }

    @After
    public void clearTvs() {
        TvPlayer.clear();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void serverDialog(String line) {
        Dialog.getInstance().show(20249, 0, "", line, "", "");
        idle();
    }

    /** A field of TV id's state, or null when there is no such TV. */
    private static Object tv(int id, String field) throws Exception {
        Field tvs = TvPlayer.class.getDeclaredField("sTvs");
        tvs.setAccessible(true);
        // sTvs is keyed by the Integer id; for a missing id null is returned before any field
        // lookup, and fields are then read from the TV object's own class.
        Object tv = ((Map<?, ?>) tvs.get(null)).get(id);
        if (tv == null) return null;
        Field f = tv.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(tv);
    }

    @Test
    public void theTvFollowsTheServerTheGameAndItsQuality() throws Exception {
        serverDialog(TV + "1}");
        MediaPlayer player = (MediaPlayer) tv(3, "mp");
        serverDialog(TV + "2}");
        // State 2 pauses the same MediaPlayer, and state 1 plays it again without creating a new
        // one.
        assertFalse(player.isPlaying());
        serverDialog(TV + "1}");
        assertTrue(player.isPlaying());

        game.pause().stop();
        idle();
        // Stopping the activity pauses the TV, and restarting it resumes the same player.
        assertFalse(player.isPlaying());
        game.restart().start().resume();
        idle();
        assertTrue(player.isPlaying());

        // Flutter's TV settings: a new quality restarts the player at its frame width and is kept.
        assertEquals(true, GameScreen.dart(game.get(), "vsTvPref", Map.of("quality", 0)));
        // A new quality replaces the MediaPlayer, so the object read before differs from the
        // current one.
        assertNotSame(player, tv(3, "mp"));
        assertTrue(((MediaPlayer) tv(3, "mp")).isPlaying());
        // Quality 0 gives a reader 256 pixels wide.
        assertEquals(256, ((ImageReader) tv(3, "reader")).getWidth());
        // The -1 default would show the choice was never saved under KEY_QUALITY in
        // TvPlayer.PREFS.
        assertEquals(0, game.get().getSharedPreferences(TvPlayer.PREFS, Context.MODE_PRIVATE).getInt(TvPlayer.KEY_QUALITY, -1));

        serverDialog(TV + "0}");
        // State 0 drops the MediaPlayer but keeps the TV entry; only the rm line removes the
        // entry, after which every field reads null.
        assertNull(tv(3, "mp"));
        serverDialog("{\"t\":\"rm\",\"id\":3}");
        assertNull(tv(3, "state"));
    }
}
