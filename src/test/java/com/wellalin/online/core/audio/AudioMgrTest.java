/*
 * Drives AudioMgr from both ends of the game screen. Dart calls go in through GameScreen.dart, and
 * the calls sent back to Dart are recorded by replacing the static MethodChannel.dart hook with a
 * list appender. The engine's audioVoice* entries are called straight on the activity. Each test
 * builds a new EngineProbe activity after StandInServer.start() and GameSingletons.forget(), then
 * reads AudioMgr's private player, voices map and fields by reflection. Playback and id resolution
 * finish on other threads and on the main looper, so the checks poll with sleeps and looper idling
 * before asserting.
 */
package com.wellalin.online.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import com.jalnozo.devtech.NvEventQueueActivity;
import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.manager.GameSingletons;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.GameScreen;
import io.flutter.plugin.common.MethodChannel;
import standin.StandInServer;

/** The game's audio manager through the game screen: Dart's audio* calls and the engine's audioVoice* entries. */
@RunWith(RobolectricTestRunner.class)
public class AudioMgrTest {

    /** Samp whose engine keeps the local-playback flag Java hands it. */
    public static class EngineProbe extends Samp {
        /**
         * Boxed so that null means nativeAudioLocalPlayback was never called.
         */
        Boolean localPlayback;

        @Override
        public void nativeAudioLocalPlayback(boolean enabled) {
            localPlayback = enabled;
        }
    }

    private static final String CLIP = "https://www.youtube.com/videos/standin-clip.mp4";
    /**
     * Each read and write holds the list's monitor, because the recorder may be called from a
     * thread other than the test's while sentToDart scans it.
     */
    private final List<Object[]> toDart = new ArrayList<>();
    private ActivityController<EngineProbe> controller;
    private EngineProbe game;

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        GameSingletons.forget();
        MethodChannel.dart = (channel, method, arguments, result) -> {
            synchronized (toDart) {
                toDart.add(new Object[] {method, arguments});
            }
            // Each recorded call gets false as its answer; the recorder's job is only to keep the
            // method name and the arguments.
            return false;
        };
        controller = Robolectric.buildActivity(EngineProbe.class).setup();
        game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops calls made while the activity started, so sentToDart only sees calls caused by the
        // test itself.
        toDart.clear();
    }

    @After
    public void stopDart() {
        // The hook is static, so it is reset to keep the recorder from reaching into later tests.
        MethodChannel.dart = null;
    }

    /** The arguments of the first call of that method sent to Dart, letting time pass until it comes (10 s at most). */
    private Object sentToDart(String method) throws InterruptedException {
        // There are at most 200 rounds of 50 ms. The real sleep lets background threads run, and
        // idleFor moves the main looper's clock so posted and delayed work also runs.
        for (int i = 0; i < 200; i++) {
            synchronized (toDart) {
                // A call with null arguments is reported as the string "null", which keeps it
                // apart from the null returned when the call never came.
                for (Object[] call : toDart) if (call[0].equals(method)) return call[1] == null ? "null" : call[1];
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    private Map<?, ?> state() throws Exception {
        return (Map<?, ?>) GameScreen.dart(game, "audioState", null);
    }

    private AudioMgr audio() throws Exception {
        // The field is declared on NvEventQueueActivity, so it is looked up on that class rather
        // than on the runtime class EngineProbe.
        Field f = NvEventQueueActivity.class.getDeclaredField("audioMgr");
        f.setAccessible(true);
        return (AudioMgr) f.get(game);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Uses the owner's runtime class, so this only finds fields declared on that exact class,
        // not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private ExoPlayer voice(String key) throws Exception {
        // Voices are keyed as "first:second" strings, such as "1:2" for audioVoicePlay(1, 2, ...).
        // The method returns null when no voice holds that key.
        Object v = ((Map<?, ?>) field(audio(), "voices")).get(key);
        return v == null ? null : (ExoPlayer) field(v, "player");
    }

    @Test
    public void audioPlayPlaysTheTrackToItsEndAndAudioStateReportsIt() throws Exception {
        assertEquals(null, GameScreen.dart(game, "audioPlay", Map.of("videoId", "standin-clip", "positionMs", 250)));

        // The int 250 sent in comes back to Dart as the long 250L.
        assertEquals(Map.of("videoId", "standin-clip", "positionMs", 250L), sentToDart("audioReady"));
        Map<?, ?> state = state();
        assertEquals("standin-clip", state.get("videoId"));
        assertEquals(true, state.get("playing"));
        // The values 3 here and 4 below match ExoPlayer's Player.STATE_READY and STATE_ENDED, and
        // the 1 in the later tests matches STATE_IDLE.
        assertEquals(3, state.get("playbackState"));
        assertEquals(1000L, state.get("durationMs"));

        assertEquals("null", sentToDart("audioTrackEnded"));
        assertEquals(4, state().get("playbackState"));
    }

    @Test
    public void aVideoIdTheServiceCannotPlayEndsInAudioError() throws Exception {
        GameScreen.dart(game, "audioPlay", Map.of("videoId", "no-such-clip"));

        assertEquals(Map.of("videoId", "no-such-clip"), sentToDart("audioError"));
        assertEquals(1, state().get("playbackState"));

        // A call without an id ends the same way.
        synchronized (toDart) {
            toDart.clear();
        }
        GameScreen.dart(game, "audioPlay", Map.of());
        // Map.of rejects null values, so the expected map with a null id is built with
        // singletonMap.
        assertEquals(java.util.Collections.singletonMap("videoId", null), sentToDart("audioError"));
    }

    @Test
    public void theOtherAudioCallsReachThePlayer() throws Exception {
        GameScreen.dart(game, "audioPlay", Map.of("videoId", "standin-clip"));
        sentToDart("audioReady");
        GameScreen.dart(game, "audioVisitorToken", Map.of("visitorToken", "CgtWaXNpdG9y"));
        // The token is kept as given, with no change.
        assertEquals("CgtWaXNpdG9y", field(audio(), "visitorToken"));

        GameScreen.dart(game, "audioPause", null);
        assertEquals(false, state().get("playing"));
        GameScreen.dart(game, "audioSeek", Map.of("positionMs", 600));
        // The position is read back from audioState as a long, as with audioReady.
        assertEquals(600L, state().get("positionMs"));
        ExoPlayer player = (ExoPlayer) field(audio(), "player");
        GameScreen.dart(game, "audioSetVolume", Map.of("volume", 0.5));
        // The double 0.5 from Dart reaches the player as the float 0.5f.
        assertEquals(0.5f, player.getVolume(), 0f);
        GameScreen.dart(game, "audioResume", null);
        assertTrue(player.getPlayWhenReady());
        GameScreen.dart(game, "audioLocalPlayback", Map.of("playing", true));
        // The flag reaches the engine through EngineProbe's override of nativeAudioLocalPlayback.
        assertEquals(true, game.localPlayback);

        GameScreen.dart(game, "audioStop", null);
        Map<?, ?> state = state();
        assertEquals(null, state.get("videoId"));
        assertEquals(1, state.get("playbackState"));
    }

    @Test
    public void engineVoicesPlayFadeWithDistancePauseWithTheGameAndStop() throws Exception {
        // A source with a scheme plays as it is; a bare video id is resolved first.
        game.audioVoicePlay(1, 2, CLIP, 0);
        game.audioVoicePlay(1, 3, "standin-clip", 0);
        // Voice "1:3" only appears once its bare id has resolved, so the loop waits up to 100
        // rounds of 50 ms for it.
        for (int i = 0; i < 100 && voice("1:3") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(voice("1:2").getPlayWhenReady());
        assertEquals(CLIP, voice("1:3").getCurrentMediaItem().localConfiguration.uri.toString());

        // Full volume within 4 m, silent from 35 m, quadratic between: 19.5 m is half-way, a quarter.
        game.audioVoiceSpatial(1, 2, 19.5f, true);
        // Half-way is (19.5 − 4) / (35 − 4) = 15.5 / 31 = 0.5, and the asserted volume 0.25 is (1
        // − 0.5)².
        assertEquals(0.25f, voice("1:2").getVolume(), 0.001f);
        game.audioVoiceSpatial(1, 2, 40f, true);
        // 40 m is past the 35 m limit, so the volume is exactly zero.
        assertEquals(0f, voice("1:2").getVolume(), 0f);

        // A voice still loading when the game leaves is held too.
        controller.pause();
        assertFalse(voice("1:2").getPlayWhenReady());
        assertFalse(voice("1:3").getPlayWhenReady());
        controller.resume();
        assertTrue(voice("1:2").getPlayWhenReady());
        assertTrue(voice("1:3").getPlayWhenReady());

        game.audioVoiceStop(1, 2);
        assertEquals(null, voice("1:2"));
        // Clears the remaining voice "1:3" after "1:2" was stopped on its own.
        game.audioVoiceStopAll();
        assertEquals(null, voice("1:3"));
    }

    @Test
    public void aTrackThePlayerPausedStaysPausedWhenTheGameComesBack() throws Exception {
        GameScreen.dart(game, "audioPlay", Map.of("videoId", "standin-clip"));
        sentToDart("audioReady");
        GameScreen.dart(game, "audioPause", null);
        controller.pause();
        controller.resume();
        // The resume must not restart a track the player had already paused before the game left.
        assertFalse(((ExoPlayer) field(audio(), "player")).getPlayWhenReady());
    }

    @Test
    public void aVoiceStoppedWhileItsIdResolvesStaysSilent() throws Exception {
        game.audioVoicePlay(1, 3, "standin-clip", 0);
        game.audioVoiceStop(1, 3);
        // Joins the resolver thread, waiting up to 10 s, so its result has arrived before the
        // check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("AudioResolver")) t.join(10_000);
        }
        // Runs anything the resolver posted, so a voice started late would already be in the map.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, voice("1:3"));
    }
}
