/*
 * Drives a full game start to check the session log. A recorded ANR exit is saved once to a file,
 * load marks from game init to the first HUD data are logged under the VSSessionLog tag, a network
 * status becomes a [NET] line, and the tag's lines reach a session file. Those files are written
 * off the test thread, so the test polls for them. The SessionLog flags and marks and the game
 * singletons are per-process, so resetStatics clears them before anything runs.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.wellalin.online.core.Samp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionLogTest {

    @Test
    public void gameScreenStartsTheSessionLogSavesTheAnrOnceAndLogsTheLoadMarks() throws Exception {
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The exit is added to the ActivityManager shadow before the activity is built, so it is
        // already on record when the game screen starts.
        shadowOf(am).addApplicationExitInfo(AnrLogTest.exit(ApplicationExitInfo.REASON_ANR, 5_000L, "Input dispatching timed out"));

        Robolectric.buildActivity(Samp.class).setup();
        File anr = new File(dir, AnrLog.FILE);
        // 200 tries of 25 ms give the ANR file about five seconds to appear.
        for (int i = 0; i < 200 && !anr.isFile(); i++) Thread.sleep(25);
        assertTrue(AnrLogTest.read(anr).contains("Input dispatching timed out"));
        assertTrue(AnrLogTest.read(anr).contains("\"main\" blocked"));
        // A second save with the same exit on record must not create AnrLog.PREV, which shows the
        // ANR is kept only once.
        AnrLog.save(app);
        assertFalse(new File(dir, AnrLog.PREV).exists());

        // the server's session handshake (login sent), its first HUD data (in game), the curtain down
        CefOverlayManager overlays = CefOverlayManager.getInstance();
        overlays.handleCustomDialog(20260, "");
        // Two seconds of looper time after each dialog let its posted work run before the [LOAD]
        // line is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        overlays.handleCustomDialog(20040, "{\"t\":\"ui:setHudData\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        String load = last("[LOAD]");
        // The pattern needs all three times in one line, each a whole number of milliseconds
        // counted from game init.
        assertTrue(load, load.matches(".*since game init: login sent \\d+ ms, in-game \\d+ ms, loading hidden \\d+ ms"));

        SessionLog.netStatus("Server penuh, menunggu slot");
        assertTrue(last("[NET]").contains("SERVER FULL"));
        // the session file holds the log's lines of its tags, read through logcat (stubs/bin/logcat)
        File session = new File(dir, SessionLog.FILE);
        // The loop stops as soon as the file exists and already holds the SERVER FULL line, so the
        // checks below read content that includes it.
        for (int i = 0; i < 200 && !(session.isFile() && AnrLogTest.read(session).contains("SERVER FULL")); i++) Thread.sleep(25);
        String lines = AnrLogTest.read(session);
        assertTrue(lines, lines.contains("/VSSessionLog(") && lines.contains("[LOAD] game init") && lines.contains("[NET] SERVER FULL"));
        assertFalse(lines.contains("logcat tidak bisa dibaca"));
        assertTrue(AnrLogTest.read(new File(dir, "vs_boot.txt")).contains("session log starts"));
    }

    /**
     * Other tests of this JVM may have set marks already (the marks keep their first time) and
     * left a game screen's overlay manager, which is one per process and starts the session log.
     */
    private static void resetStatics() throws Exception {
        GameSingletons.forget();
        for (String name : new String[] {"sStarted", "sLoadLogged"}) {
            Field flag = SessionLog.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.setBoolean(null, false);
        }
        Field marks = SessionLog.class.getDeclaredField("sMark");
        marks.setAccessible(true);
        // sMark is the array of mark times; zeroing every entry lets this run's marks take fresh
        // times.
        Arrays.fill((long[]) marks.get(null), 0L);
    }

    private static String last(String prefix) {
        String found = "";
        // Every INFO line of the tag is scanned and the last match overwrites earlier ones, so the
        // newest line with the prefix is returned; an empty result fails with the prefix named.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VSSessionLog")) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) found = item.msg;
        }
        assertFalse(prefix + " not logged", found.isEmpty());
        return found;
    }
}
