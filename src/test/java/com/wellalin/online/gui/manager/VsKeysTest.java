/*
 * Tests the app's key bindings. Hardware key events go to the game activity's dispatchKeyEvent,
 * and bound actions make Flutter calls that the MethodChannel.dart hook records by method name.
 * The KeybindsMenu rebinds an action and writes SAMP/vs_appkeys.json under the external files dir,
 * which the next GameScreen.join() reads back; a bad file is set aside and the defaults are used.
 * Key numbers are Android key codes: 37 is I, 39 K, 48 T, 53 Y, 136 F6 and 4 Back. The tests show
 * action 0 as chat and action 8 as inventory.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;
import com.wellalin.online.gui.keybinds.KeybindsMenu;

import host.GameScreen;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VsKeysTest {

    private Samp game;
    /** The calls Java sends to the Flutter UI. */
    private final List<String> flutter = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The hook records the method name and always returns false, since adding to the list
        // returns true.
        MethodChannel.dart = (channel, method, arguments, result) -> flutter.add(method) && false;
        game = GameScreen.join();
    }

    @After
    public void tearDown() {
        MethodChannel.dart = null;
    }

    private File bindings() {
        return new File(game.getExternalFilesDir(null), "SAMP/vs_appkeys.json");
    }

    /** A key press from a hardware keyboard, as the activity receives it. */
    private boolean press(int code) {
        long now = SystemClock.uptimeMillis();
        // press reports whether the activity consumed the key down; the key up 50 ms later
        // finishes the press, and idling runs what it posted.
        boolean down = game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        game.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        shadowOf(Looper.getMainLooper()).idle();
        return down;
    }

    private static View withText(View view, String text) {
        // contentEquals compares the characters, so a TextView whose text isn't a plain String
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(String text) {
        View view = withText(game.getWindow().getDecorView(), text);
        ((View) (view.getParent() instanceof ViewGroup && !view.hasOnClickListeners() ? view.getParent() : view)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundKeyOpensTheInventory() {
        assertTrue(press(KeyEvent.KEYCODE_I));
        assertTrue(flutter.contains("inventorySync"));
    }

    @Test
    public void keybindsMenuRebindsAnActionForTheNextStart() throws Exception {
        RuntimeOverlayBridge.dispatchCommand("/keybinds");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeybindsMenu.isShowing());
        tap("Inventaris");
        assertTrue(press(KeyEvent.KEYCODE_K));
        tap("Tutup");
        assertFalse(KeybindsMenu.isShowing());
        // 39 is K, the key just pressed while Inventaris waited for a key.
        assertEquals("[39]", new JSONObject(new String(Files.readAllBytes(bindings().toPath()), StandardCharsets.UTF_8))
                .getJSONObject("keys").getJSONArray("inventory").toString());

        game = GameScreen.join();
        flutter.clear();
        assertFalse(press(KeyEvent.KEYCODE_I));
        assertTrue(press(KeyEvent.KEYCODE_K));
        assertTrue(flutter.contains("inventorySync"));
        // Bindings are reset to the defaults so K stays bound to nothing in later tests.
        VsKeys.resetAll();
    }

    @Test
    public void whileTheMenuShowsEscCancelsAndTheHelpKeyCloses() {
        KeybindsMenu.open(game);
        shadowOf(Looper.getMainLooper()).idle();
        tap("Inventaris");
        assertTrue(press(KeyEvent.KEYCODE_ESCAPE));
        assertEquals("[37]", Arrays.toString(VsKeys.keys(8)));
        assertTrue(KeybindsMenu.isShowing());
        // another bound key is not taken while the menu shows
        assertFalse(press(KeyEvent.KEYCODE_M));
        // F1 closes the menu while it shows.
        assertTrue(press(KeyEvent.KEYCODE_F1));
        assertFalse(KeybindsMenu.isShowing());
    }

    @Test
    public void bindingsFileRules() throws Exception {
        bindings().getParentFile().mkdirs();
        // chat keeps two keys, Y goes to the first action that lists it, Back can't be bound, and
        // an action missing from the file keeps the defaults no one else took
        Files.write(bindings().toPath(), ("{\"keys\":{\"chat\":[48,48,136,53],\"inventory\":[53,4]}}").getBytes(StandardCharsets.UTF_8));
        game = GameScreen.join();
        // Chat's list [48,48,136,53] collapses the duplicate 48 and keeps two keys, T and F6, so Y
        // falls to inventory; in [53,4] Back is dropped, leaving [53].
        assertEquals("[48, 136]", Arrays.toString(VsKeys.keys(0)));
        assertEquals("[53]", Arrays.toString(VsKeys.keys(8)));
        assertEquals(0, VsKeys.keys(5).length);

        Files.write(bindings().toPath(), "{".getBytes(StandardCharsets.UTF_8));
        game = GameScreen.join();
        // The unparsable file gets a .bad copy beside it, and chat is back on its defaults.
        assertTrue(new File(bindings().getPath() + ".bad").isFile());
        assertTrue(VsKeys.isDefault(0));
    }

    @Test
    public void aRelaunchedGameScreenReleasesHeldKeysWhenItLosesFocus() throws Exception {
        game = GameScreen.join();
        VsKeys.onGameKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        ((ShadowViewRootImpl) Shadow.extract(game.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        Field held = VsKeys.class.getDeclaredField("sGameDown");
        held.setAccessible(true);
        // sGameDown holds the game keys still down; empty means the held W was released on focus
        // loss.
        assertTrue(((Map<?, ?>) held.get(null)).isEmpty());
    }
}
