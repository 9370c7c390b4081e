/*
 * Checks AnrLog against exit records added to Robolectric's shadow ActivityManager. save writes
 * the newest ANR to AnrLog.FILE and the one before it to AnrLog.PREV, skipping exits of other
 * reasons. exitHistory lists recent exits of any reason, one per line, with the reason given as a
 * name.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnrLogTest {

    @Test
    public void newAnrsGoOldestFirstSoTheFileKeepsTheNewest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // in the order they happened: the list then comes newest first, as Android gives it
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_ANR, 1_000L, "first"));
        // A low-memory kill sits between the two ANRs, so save has to skip exits that are not
        // ANRs.
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_LOW_MEMORY, 2_000L, "killed"));
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_ANR, 3_000L, "second"));

        // Writes the files into the app's external files folder, which the assertions read next.
        AnrLog.save(app);

        File dir = app.getExternalFilesDir(null);
        // "second" is the ANR with timestamp 3000, the newest, so it goes in FILE, and "first"
        // goes in PREV.
        assertTrue(read(new File(dir, AnrLog.FILE)).contains("| second |"));
        assertTrue(read(new File(dir, AnrLog.PREV)).contains("| first |"));
        // With a limit of 3 and three exits, the history has one line per exit.
        String history = AnrLog.exitHistory(app, 3);
        assertEquals(3, history.split("\n").length);
        // The reason appears as its name LOW_MEMORY, and the status is 0 because the builder never
        // set one.
        assertTrue(history, history.contains(": LOW_MEMORY status 0 | killed"));
        // No line uses the "reason " form for any of the three exits.
        assertFalse(history.contains("reason "));
    }

    /**
     * The trace stream carries the description, so each record's trace text differs from the
     * others.
     */
    static ApplicationExitInfo exit(int reason, long timestamp, String description) {
        return ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(timestamp)
                .setDescription(description).setProcessName("id.sidecity.launcher").setPid(4242)
                .setTraceInputStream(new ByteArrayInputStream(("\"main\" blocked in " + description)
                        .getBytes(StandardCharsets.UTF_8)))
                .build();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
