/*
 * Robolectric tests of the launcher's self-update from the loading screen. Before each test,
 * StandInServer.start() and the standin.update property lead to an update dialog being shown. Each
 * test builds LauncherActivity, sets whether package installs may be requested, waits for that
 * dialog and presses its positive button. With permission, the APK must be downloaded and opened
 * in the installer. Without it, a second dialog must open the unknown-sources setting.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallClickListenerTest {

    @Before
    public void newerLauncherOnTheServer() throws Exception {
        StandInServer.start();
        System.setProperty("standin.update", "1");
    }

    @After
    public void noUpdate() {
        // System properties are JVM-wide, so clearing keeps the flag out of later tests.
        System.clearProperty("standin.update");
    }

    /** Self-update on the loading screen: "update" downloads viceside.apk and opens the installer on it. */
    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Set after setup but before the click; this flag is the only difference between the two
        // tests.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The dialog appears asynchronously after the activity starts, so it is polled for.
        AlertDialog update = await(ShadowAlertDialog::getLatestAlertDialog);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        // The installer gets a content URI for the file under external files, not a file path.
        assertEquals("content://id.sidecity.launcher.provider/external_files/viceside.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.getExternalFilesDir(null), "viceside.apk");
        // Equal lengths show the whole served file was written.
        assertEquals(new File(StandInServer.files(), "updates.example/viceside/v2/sidecity.apk").length(), apk.length());
    }

    /** Without the install permission, "update" asks for it and its button opens the setting. */
    @Test
    public void withoutPermissionTheSettingIsOffered() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        AlertDialog update = await(ShadowAlertDialog::getLatestAlertDialog);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission prompt is an appcompat AlertDialog, unlike the platform update dialog, so
        // the latest dialog is filtered by type.
        androidx.appcompat.app.AlertDialog ask = await(() -> {
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return latest instanceof androidx.appcompat.app.AlertDialog ? (androidx.appcompat.app.AlertDialog) latest : null;
        });
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The setting is opened for this package, so its URI ends with the package name.
        assertTrue(settings.getDataString().endsWith(activity.getPackageName()));
        assertEquals(activity.getString(R.string.dialog_install_package), ((android.widget.TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * Up to 400 rounds, each advancing the main looper 50 ms and sleeping 25 ms so other threads
     * can progress. The first non-null value is returned; about 20 s of looper time without one
     * fails the test.
     */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
