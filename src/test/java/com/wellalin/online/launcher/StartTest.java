/*
 * Starts the launcher under Robolectric and checks crash reporting and the saved language. The
 * test build's FirebaseCrashlytics keeps its logs, custom keys and exceptions in public
 * collections. The instance is shared, so clearReports empties them before each test.
 * LauncherApplication.onCreate reads earlier exit records, added here through the ActivityManager
 * shadow, and reports each exit once. Native crash traces are built by hand as protobuf
 * wire-format tombstones.
 */
package com.wellalin.online.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellalin.online.launcher.activity.LauncherActivity;
import com.wellalin.online.launcher.application.LauncherApplication;

import id.sidecity.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void clearReports() {
        crashlytics.logs.clear();
        crashlytics.keys.clear();
        crashlytics.exceptions.clear();
    }

    @Test
    public void startShowsTheLauncherAndTracksTheActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        assertTrue(crashlytics.collectionEnabled);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.fragment_container));
        // app_state names the foreground activity by its simple class name.
        assertEquals("foreground:LauncherActivity", crashlytics.keys.get("app_state"));
    }

    /** The language switch's choice (prefs wellalin_launcher_locale) is the launcher's language. */
    @Test
    public void savedLanguageIsApplied() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no saved choice the launcher text is "Jogar"; after "en" is committed, a newly
        // built activity shows "Play".
        assertEquals("Jogar", activity.getString(R.string.launcher_play));
        RuntimeEnvironment.getApplication().getSharedPreferences("wellalin_launcher_locale", Context.MODE_PRIVATE)
                .edit().putString("language", "en").commit();
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("Play", activity.getString(R.string.launcher_play));
    }

    @Test
    public void eachEarlierExitIsReportedOnce() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_LOW_MEMORY).setTimestamp(1000).setRss(524288).build());
        app.onCreate();
        assertEquals(1, crashlytics.logs.size());
        // rss 524288 counted in KiB is 512 MiB, the figure the log line shows.
        assertTrue(crashlytics.logs.get(0).startsWith("exit anterior: motivo=LOW_MEMORY rss=512MiB"));
        // One exit gives exactly one log line and one exception.
        assertEquals(1, crashlytics.exceptions.size());

        // A second start sees the same exit and a new native crash: only the new one is reported.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setTimestamp(2000)
                .setTraceInputStream(new ByteArrayInputStream(tombstone())).build());
        app.onCreate();
        assertEquals("CRASH_NATIVE", crashlytics.keys.get("exit_anterior"));
        assertEquals("GLThread 12", crashlytics.keys.get("abort_anterior_thread"));
        assertEquals("bad state 0x1234", crashlytics.keys.get("abort_anterior"));
        // The bt line comes from the tombstone's single frame: pc 16 printed as 16 hex digits, the
        // library name and Render+4.
        assertTrue(crashlytics.logs.contains("bt: #00 pc 0000000000000010  libgame.so (Render+4)"));
        Throwable nativeAbort = crashlytics.exceptions.get(crashlytics.exceptions.size() - 1);
        // The reported exception's stack is made from the trace: a NativeAbort first frame, then
        // one frame per backtrace frame named by its function.
        assertEquals("NativeAbort", nativeAbort.getStackTrace()[0].getClassName());
        assertEquals("Render", nativeAbort.getStackTrace()[1].getMethodName());

        int reports = crashlytics.logs.size();
        app.onCreate();
        // Both exits are already reported, so a third start logs nothing new.
        assertEquals(reports, crashlytics.logs.size());
    }

    /** A trace cut short inside the thread list's entry, between the thread's tag and its length. */
    @Test(timeout = 20000)
    public void cutShortTombstoneIsReadUpToItsEnd() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        byte[] whole = tombstone();
        // The thread message (41 bytes) and its length byte are cut off.
        byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 42);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                        .setTimestamp(3000).setTraceInputStream(new ByteArrayInputStream(cut)).build());
        app.onCreate();
        assertEquals("bad state 0x1234", crashlytics.keys.get("abort_anterior"));
        // The abort message before the cut is still read, while the missing thread leaves its name
        // empty.
        assertEquals("", crashlytics.keys.get("abort_anterior_thread"));
    }

    /** A tombstone message: tid 7, signal 6, abort message, thread 7 "GLThread 12" with one frame. */
    private static byte[] tombstone() {
        byte[] frame = concat(varintField(1, 16), stringField(4, "Render"), varintField(5, 4), stringField(6, "libgame.so"));
        byte[] thread = concat(varintField(1, 7), stringField(2, "GLThread 12"), bytesField(4, frame));
        // Field 16 is a map entry, with key 1 set to tid 7 and value 2 holding the thread message;
        // the signal sits inside field 10.
        return concat(varintField(6, 7), bytesField(10, varintField(1, 6)), stringField(14, "bad state 0x1234"),
                bytesField(16, concat(varintField(1, 7), bytesField(2, thread))));
    }

    private static byte[] varintField(int field, int value) {
        // The tag has wire type 0 and is followed by a one-byte value, which fits only values
        // below 128 and fields below 16; every call here stays within that.
        return new byte[] {(byte) (field << 3), (byte) value};
    }

    private static byte[] stringField(int field, String value) {
        return bytesField(field, value.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] bytesField(int field, byte[] value) {
        // Wire type 2 marks a length-delimited field.
        int tag = field << 3 | 2;
        // A tag of 128 or more needs two varint bytes: field 16 gives tag 130, written as 0x82 and
        // 0x01.
        byte[] head = tag < 128 ? new byte[] {(byte) tag} : new byte[] {(byte) (tag | 0x80), (byte) (tag >> 7)};
        // The length is a single byte, so each value must be under 128 bytes; the largest here,
        // the map entry, is 45.
        return concat(head, new byte[] {(byte) value.length}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
