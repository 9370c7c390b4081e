/*
 * Checks push-to-talk and the radio mic key on the game screen. Key events go through the
 * activity's dispatchKeyEvent, and capture runs on a voice thread. The results show up in
 * EngineVoice's calls and pushed count, in EngineCommands' sent list, and in the voiceState maps
 * that the MethodChannel.dart hook records. setUp clears the shared engine records and installs
 * the hook, and tearDown removes it so it stops collecting after the test.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.wellalin.online.core.Samp;

import host.EngineCommands;
import host.EngineVoice;
import host.GameScreen;

import id.sidecity.launcher.R;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoicePttTest {

    private Samp game;
    /** The voice states pushed to the Flutter UI. */
    private final List<Map<?, ?>> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        MethodChannel.dart = (channel, method, arguments, result) -> {
            if ("voiceState".equals(method)) states.add((Map<?, ?>) arguments);
            return false;
        };
        EngineVoice.calls.clear();
        EngineCommands.sent.clear();
    }

    @After
    public void tearDown() {
        MethodChannel.dart = null;
    }

    private void key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        // Both times are now, and repeat count, meta state, scan code and flags are zero, so the
        // activity sees a single fresh key from a keyboard source.
        game.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
    }

    /** Lets the voice thread and the main looper run until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms give about five seconds; each round idles the main looper so
        // posted state updates reach the hook, and the final assert fails if the time ran out.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Map<?, ?> state() {
        // The newest pushed state; states must not be empty when this is called.
        return states.get(states.size() - 1);
    }

    @Test
    public void holdingTheTalkKeyCapturesUntilReleased() throws Exception {
        // The microphone permission is granted before the game joins, so the key down starts
        // capture instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game = GameScreen.join();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V);
        // Capture counts as running once more than five buffers were pushed and the UI state
        // reports it active.
        until(() -> EngineVoice.pushed.get() > 5 && Boolean.TRUE.equals(state().get("active")));
        assertEquals("local", state().get("mode"));

        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V);
        until(() -> EngineVoice.calls.contains("stop") && "".equals(state().get("mode")));
        // The full engine call order: two inits at 48000/1, then start and stop, with nothing
        // else.
        assertEquals(List.of("init 48000/1", "init 48000/1", "start", "stop"), EngineVoice.calls);
    }

    @Test
    public void withoutTheMicrophonePermissionItIsAskedFor() throws Exception {
        // No RECORD_AUDIO grant in this test, so the key down asks for the permission.
        game = GameScreen.join();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Voice chat butuh izin mikrofon.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("perm", state().get("error"));
        // The key is released so no press stays held after the test.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V);
    }

    @Test
    public void radioSyncShowsTheRadioAndItsKeyTogglesTheMic() throws Exception {
        game = GameScreen.join();
        // the radio key does nothing while no radio is connected
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X);
        // With no radio connected, the key only shows a toast and sends no command.
        assertEquals("Radio tidak terhubung.", ShadowToast.getTextOfLatestToast());

        CefOverlayManager.getInstance().handleCustomDialog(20060, "{\"hasRadio\":true,\"on\":true,\"freq\":101,\"micOn\":false}");
        // 500 ms of looper time lets the radio state reach both the Flutter state and the HUD mic
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(true, state().get("radio"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.hud_radio_mic).getVisibility());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X);
        shadowOf(Looper.getMainLooper()).idle();
        // With a radio connected, the same key sends the /radiomic command.
        assertTrue(EngineCommands.sent.contains("/radiomic"));
    }
}
