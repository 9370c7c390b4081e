/*
 * Robolectric tests of ApkUpdater's update gate, run against StandInServer. Each test builds a
 * bare activity whose content is a FrameLayout root, starts the updater on that root, then drives
 * the main looper until the expected view, started intent or released PLAY appears. Setting the
 * standin.update property makes the server offer a newer APK; it is cleared after each test, so
 * upToDateLetsPlayStart never sees it, whatever order the tests run in.
 */
package com.wellalin.online.launcher.vice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Supplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    private Activity lobby;
    private FrameLayout root;
    private boolean played;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        lobby = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(lobby);
        // The updater's views go into this root, so find() can search them from here.
        lobby.setContentView(root);
        // Robolectric does not parse APK files: the host tells what the downloaded file holds.
        PackageInfo archive = new PackageInfo();
        archive.packageName = lobby.getPackageName();
        // The info is registered at the download path that the install URI later names, so the
        // updater's archive check reads this package name and versionCode.
        archive.versionCode = 2;
        shadowOf(lobby.getPackageManager()).setPackageArchiveInfo(
                new File(lobby.getExternalFilesDir(null), "update/sidecity.apk").getAbsolutePath(), archive);
    }

    @After
    public void noUpdate() {
        System.clearProperty("standin.update");
    }

    /** Self-update: a newer APK on the update server holds PLAY, is fetched and checked, and the install is offered. */
    @Test
    public void newerApkHoldsPlayAndOffersTheInstall() throws Exception {
        System.setProperty("standin.update", "1");
        shadowOf(lobby.getPackageManager()).setCanRequestPackageInstalls(true);
        ApkUpdater updater = ApkUpdater.start(lobby, root);
        // True means the updater keeps the callback instead of running it, so PLAY is held.
        assertTrue(updater.holdPlay(() -> played = true));

        // The host's /data reads as full, so the updater warns once; PASANG then opens the installer.
        await(() -> find(root, "PASANG")).performClick();
        // getNextStartedActivity consumes each intent it returns, so any started intent that is
        // not ACTION_VIEW is dropped and the wait goes on.
        Intent install = await(() -> {
            Intent next = shadowOf(lobby).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://id.sidecity.launcher.provider/external_files/update/sidecity.apk",
                install.getData().toString());
        // The installer was offered but the held PLAY was never released.
        assertFalse(played);
    }

    /** Without the install permission the updater sends the user to the unknown-sources setting first. */
    @Test
    public void withoutPermissionTheSettingsOpen() throws Exception {
        System.setProperty("standin.update", "1");
        shadowOf(lobby.getPackageManager()).setCanRequestPackageInstalls(false);
        ApkUpdater.start(lobby, root).holdPlay(() -> played = true);

        // With no permission, the first activity the updater starts must be the unknown-sources
        // setting.
        Intent settings = await(() -> shadowOf(lobby).getNextStartedActivity());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + lobby.getPackageName(), settings.getDataString());
        assertFalse(played);
    }

    /** The installed version on the server: the held PLAY runs once the check clears. */
    @Test
    public void upToDateLetsPlayStart() throws Exception {
        ApkUpdater updater = ApkUpdater.start(lobby, root);
        updater.holdPlay(() -> played = true);
        // Returns only once the updater has released the held PLAY callback.
        assertNotNull(await(() -> played ? Boolean.TRUE : null));
    }

    private static View find(View view, String text) {
        // isShown() keeps hidden views from matching. The search is depth-first and returns the
        // first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 400 rounds: each runs the main looper's pending work, tests the condition, then sleeps
     * 25 ms. The first non-null value is returned, and running out of rounds fails the test.
     */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
