/*
 * Tests ConnectionDiagnostics against StandInServer, which is started before each test after
 * GameSingletons is reset, with vs_test_server.txt pointing at its ip and GameServer.PORT. It
 * covers the connection check button the game screen adds, the query result dialog, what
 * ConnectionLog captures, the cached player counts with their ten-second limit, and how a closed
 * port is reported. Queries finish off the main thread, so the tests alternate short sleeps with
 * looper idles until a result appears.
 */
package com.wellalin.online.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.wellalin.online.gui.manager.GameSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.GameServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDiagnosticsTest {

    private Application app;

    @Before
    public void pointTheGameAtTheStandIn() throws Exception {
        // Clears state kept by earlier tests in the same process before this test starts.
        GameSingletons.forget();
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getExternalFilesDir(null), "vs_test_server.txt").toPath(),
                (StandInServer.ip() + " " + GameServer.PORT).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void connectionCheckShowsTheServersNameAndPlayers() throws Exception {
        // the game screen attaches the diagnostics as it starts; the log panel stays hidden there
        Samp game = Robolectric.buildActivity(Samp.class).setup().get();
        // The panel and button are looked up inside the activity's content view, by tag and by
        // visible text.
        View content = game.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.findViewWithTag("vice-log-panel").getVisibility());
        Button check = findButton(content, "Cek koneksi");
        check.performClick();
        // The button is disabled while a query is in progress and enabled again once the result
        // dialog appears.
        assertFalse(check.isEnabled());

        AlertDialog dialog = null;
        // Polls for up to 200 * 25 ms = 5 s, idling each time so that the result posted to the
        // main thread can show the dialog.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Expected values come from the same JSON GameServer answers with, so the name, players
        // and maxPlayers match what the query received.
        JsonObject server = GameServer.server(GameServer.PORT);
        assertTrue(message, message.contains("Server merespons: " + server.get("name").getAsString()));
        assertTrue(message, message.contains("Pemain: " + server.get("players") + "/" + server.get("maxPlayers")));
        assertTrue(check.isEnabled());
        assertTrue(ConnectionLog.snapshot().contains("HASIL QUERY UDP"));
        // the engine's log lines reach the log through this process's logcat (stubs/bin/logcat)
        Log.i("SAMP", "a line the engine logs");
        // Waits up to 5 s for the logcat line to be copied into the log.
        for (int i = 0; i < 200 && !ConnectionLog.snapshot().contains("I/SAMP"); i++) Thread.sleep(25);
        // The (?s) flag lets .* span newlines, so the line may sit anywhere in the snapshot but
        // must end with the message and a newline.
        assertTrue(ConnectionLog.snapshot(), ConnectionLog.snapshot().matches("(?s).*I/SAMP.*: a line the engine logs\n.*"));

        // The neutral button hides the check button entirely (GONE), not just the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, check.getVisibility());
    }

    @Test
    public void homeCountsComeFromTheStatusAnswersAtMostEveryTenSeconds() throws Exception {
        // counts and the last query time are kept per process (an earlier test's clock may have
        // run ahead of this one's): start from no counts and no query
        ConnectionDiagnostics.serverPlayers = -1;
        // lastCountQuery is private and static, so reflection resets it to 0 so that the first
        // refresh below is not throttled.
        java.lang.reflect.Field last = ConnectionDiagnostics.class.getDeclaredField("lastCountQuery");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // Waits up to 10 s for a count query started by an earlier test to finish, so it cannot
        // change the counts or the cache mid-test.
        for (int i = 0; i < 400 && ConnectionDiagnostics.countQueryRunning.get(); i++) Thread.sleep(25);
        AtomicInteger changes = new AtomicInteger();
        Runnable onChange = changes::incrementAndGet;
        JsonObject server = GameServer.server(GameServer.PORT);
        String ip = server.get("ip").getAsString();
        // The first refresh queries the server and calls onChange once. It caches players and the
        // query time under "at" in the vs_launcher_counts prefs.
        ConnectionDiagnostics.refreshServerCounts(app, ip, GameServer.PORT, onChange);
        awaitCounts(1, changes);
        assertEquals(server.get("players").getAsInt(), ConnectionDiagnostics.serverPlayers());
        assertEquals(server.get("maxPlayers").getAsInt(), ConnectionDiagnostics.serverCapacity());
        SharedPreferences cache = app.getSharedPreferences("vs_launcher_counts", 0);
        assertEquals(server.get("players").getAsInt(), cache.getInt("players", -1));

        // within 10 s no query is sent; later the same counts are cached again without onChange
        long at = cache.getLong("at", 0L);
        // Inside ten seconds no query is sent, so "at" keeps its value after 300 ms.
        ConnectionDiagnostics.refreshServerCounts(app, ip, GameServer.PORT, onChange);
        Thread.sleep(300);
        assertEquals(at, cache.getLong("at", 0L));
        // Advancing the looper clock 11 s moves past the limit, so the next refresh queries again
        // and writes a later "at".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ConnectionDiagnostics.refreshServerCounts(app, ip, GameServer.PORT, onChange);
        for (int i = 0; i < 200 && cache.getLong("at", 0L) == at; i++) Thread.sleep(25);
        assertTrue(cache.getLong("at", 0L) > at);
        shadowOf(Looper.getMainLooper()).idle();
        // The counts did not change, so onChange stays at 1.
        assertEquals(1, changes.get());
    }

    @Test
    public void aClosedPortIsReportedAndGivesNoCounts() {
        // Nothing listens on PORT + 1 here. query returns text containing the unreachable-port
        // message, and queryCounts returns null.
        assertTrue(ConnectionDiagnostics.query(StandInServer.ip(), GameServer.PORT + 1).contains("port tidak dapat dijangkau"));
        assertNull(ConnectionDiagnostics.queryCounts(StandInServer.ip(), GameServer.PORT + 1));
    }

    private static void awaitCounts(int expected, AtomicInteger changes) throws InterruptedException {
        // Polls for up to 5 s, idling the looper so that onChange, which runs on the main thread,
        // can fire.
        for (int i = 0; i < 200 && changes.get() < expected; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact check, so extra onChange calls fail as well as missing ones.
        assertEquals(expected, changes.get());
    }

    private static Button findButton(View view, String text) {
        // Depth-first search that returns the first Button whose text equals the given string;
        // contentEquals compares any CharSequence, including styled text. It returns null when no
        // button matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
