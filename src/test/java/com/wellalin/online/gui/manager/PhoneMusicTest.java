/*
 * Exercises the phone's music app through the object the phone page has as its Android JavaScript
 * interface, calling its methods as the page would. Replies are seen only as scripts recorded in
 * PageScripts.scripts, which setUp clears once the overlay has opened, and state() parses the
 * newest PhoneMusicSync script into JSON. Searches finish off the main thread, so until() polls
 * with real sleeps while idling; a track ends only after idleFor moves the looper clock 3100 ms.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellalin.online.core.Samp;
import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;

import host.GameScreen;
import host.PageScripts;
import host.StandInMedia;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The phone's music app as its page drives it through the bridge (window.Android). */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {

    private static final String LIBRARY = "https://cdn.vsmusic.example/app/v2/vsmusic/library/";

    private Samp game;
    private RuntimeOverlayBridge phone;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInMedia.install();
        game = GameScreen.join();
        CefOverlayManager.getInstance().showPhoneOverlay();
        idle();
        WebView page = CefOverlayManager.getInstance().getWebView("phone");
        phone = (RuntimeOverlayBridge) shadowOf(page).getJavascriptInterface("Android");
        // Cleared after the overlay opens, so later lookups see only scripts this test caused.
        PageScripts.scripts.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 250 polls 20 ms apart, about 5 s, then the condition is asserted so a timeout fails
     * the test.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches newest first and returns the latest script containing part, or null.
     */
    private static String script(String part) {
        for (int i = PageScripts.scripts.size() - 1; i >= 0; i--) {
            if (PageScripts.scripts.get(i).contains(part)) return PageScripts.scripts.get(i);
        }
        return null;
    }

    /** The last music state pushed to the phone page. */
    private static JSONObject state() throws Exception {
        String js = script("PhoneMusicSync(");
        // 15 is the length of PhoneMusicSync(, so the argument runs from there to the last closing
        // parenthesis; if no sync script was pushed, js is null and this throws.
        String literal = js.substring(js.indexOf("PhoneMusicSync(") + 15, js.lastIndexOf(')'));
        // The argument is a JSON string whose value is JSON text: tokenizing yields that String,
        // which is then parsed as an object.
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    private static WebView player(View view) {
        // String.valueOf turns a never-loaded null URL into text so contains can run; the player
        // is matched by its page's host name.
        if (view instanceof WebView && String.valueOf(shadowOf((WebView) view).getLastLoadedUrl()).contains("cdn.music-player.example")) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = player(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchThenPlayAQueueOfTwoTracks() throws Exception {
        // q1 is the request id that comes back in VSMusic.onResult.
        phone.vsMusicSearch("q1", "senja");
        until(() -> script("VSMusic.onResult(\"q1\"") != null);
        assertTrue(script("VSMusic.onResult(\"q1\"").contains("Senja di Pelabuhan"));

        // The final 0 is the queue index to start at.
        phone.musicPlayQueue("[{\"title\":\"Kota Pagi\",\"url\":\"" + LIBRARY + "kota-pagi.mp3\"},"
                + "{\"title\":\"Jalan Malam\",\"url\":\"" + LIBRARY + "jalan-malam.mp3\"}]", 0);
        idle();
        assertEquals(true, state().getBoolean("playing"));
        assertEquals("Kota Pagi", state().getJSONObject("current").getString("title"));
        assertEquals(2, state().getInt("queueCount"));

        // the first track ends and the second plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, state().getInt("index"));
        assertEquals(true, state().getBoolean("playing"));

        phone.musicTogglePlay();
        idle();
        assertEquals(false, state().getBoolean("playing"));
        phone.musicSeek(2000);
        idle();
        phone.musicRequestState();
        idle();
        // Seeking to 2000 reads back as position 2, so position is reported in seconds.
        assertEquals(2, state().getInt("position"));
    }

    @Test
    public void aTrackThatCannotPlayIsSkippedAndTheLastStops() throws Exception {
        phone.musicPlayQueue("[{\"title\":\"Hilang\",\"url\":\"" + LIBRARY + "missing.mp3\"},"
                + "{\"title\":\"Kota Pagi\",\"url\":\"" + LIBRARY + "kota-pagi.mp3\"}]", 0);
        idle();
        assertEquals("Kota Pagi", state().getJSONObject("current").getString("title"));
        // The unplayable first track is skipped to index 1 and counted once in errorSeq.
        assertEquals(1, state().getInt("errorSeq"));
        // at the end of the queue playback stops (no repeat)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(false, state().getBoolean("playing"));
        assertEquals(1, state().getInt("index"));
    }

    @Test
    public void miniPlayerOpensLoadsAndCloses() throws Exception {
        phone.vsMusicMini("{\"vsm\":\"open\",\"title\":\"Senja di Pelabuhan\",\"artist\":\"Band Pengganti\"}");
        phone.vsMusicMini("{\"vsm\":\"load\",\"id\":\"vsStandIn01\",\"start\":-5,\"autoplay\":true,\"seq\":1}");
        // the window opens and the command comes before its page has loaded: it waits
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Only two tasks run, so the page has not finished loading when the check below looks for
        // the command.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNull(script("VSMini.cmd"));
        // the page loads (the host plays the load) and the command reaches it, cleaned
        idle();
        // Found before closing so its container can be checked afterwards.
        WebView player = player(game.getWindow().getDecorView());
        // The start of -5 arrives as 0.
        assertTrue(script("VSMini.cmd").contains("\"id\":\"vsStandIn01\",\"start\":0,\"autoplay\":true"));

        phone.vsMusicMini("{\"vsm\":\"close\"}");
        idle();
        // After close the player's container is detached: its parent has no parent.
        assertNull(((View) player.getParent()).getParent());
    }
}
