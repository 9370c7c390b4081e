/*
 * Drives LauncherActivity from a fresh start through loading, login, home, the server list, play
 * and settings under Robolectric, with StandInServer behind it, acting as the user through
 * touches, clicks, dialog buttons and lifecycle steps. The current screen is whatever fragment is
 * in fragment_container, and most steps wait for it through await, which advances the main looper
 * in 50 ms steps. The helpers build on each other: launch creates the activity, login waits for
 * LoginFragment, and signIn accepts the terms, touches the Google button and waits for a home
 * screen with the profile filled in. After each test the account property, the AuthManager
 * singleton and UiUtils' static selections are cleared and DataApi is registered again, so tests
 * do not share state.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.core.DialogClientSettingsCommonFragment;
import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import standin.DataApi;
import standin.StandInServer;

/** The launcher's screens from the start: loading, login, home, server list, play, settings. */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreensTest {
    /**
     * Kept so a test can move the activity through pause, stop, start and resume.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // With no system credential service, androidx.credentials uses the provider declared in
        // the manifest.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // The device's clock shows the servers' date (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void reset() {
        System.clearProperty("standin.account");
        DataApi.register();
        AuthManager.instance = null;
        // UiUtils.items and selectedServer are static, so a server list or choice would otherwise
        // carry over to the next test.
        UiUtils.items = null;
        UiUtils.selectedServer = null;
    }

    /** Loading checks: a fresh start detects the GPU, lists the missing game data, then shows login. */
    @Test
    public void loadingChecksThenLogin() throws Exception {
        launch();
        assertTrue(await(() -> screen() instanceof LoginFragment ? true : null));
        // GPU detection is stored in the gpuCache2 preferences; under Robolectric it detects etc.
        assertEquals("etc", activity.getSharedPreferences("gpuCache2", 0).getString("gpu", null));
        assertFalse(UiUtils.pendingItems.isEmpty());
        // A fresh start has data missing, so pendingItems holds files and maxConcurrent is left at
        // 3.
        assertEquals(3, UiUtils.maxConcurrent);
    }

    /** Loading checks: a data list that can't be fetched asks to retry; the retry goes on to login. */
    @Test
    public void unreachableDataListAsksToRetry() throws Exception {
        // A 503 for the file list stops loading with a retry dialog, and the screen stays
        // LoadingFragment.
        StandInServer.route("downloads.example/viceside/v2/files.json", e -> StandInServer.send(e, 503, "text/plain", null));
        launch();
        AlertDialog dialog = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(screen() instanceof LoadingFragment);
        // The normal routes come back before the retry, so the retried fetch succeeds and loading
        // goes on to login.
        DataApi.register();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen() instanceof LoginFragment ? true : null));
    }

    /** Login: Google needs the terms; with them it signs in to home; a second start goes straight home. */
    @Test
    public void signInThenHomeAgainOnNextStart() throws Exception {
        LoginFragment login = login();
        touch(login.rootView.findViewById(R.id.google_btn));
        idle(500);
        // Without the terms box ticked, the touch only shows the terms toast and no sign-in
        // starts.
        assertEquals(activity.getString(R.string.launcher_terms_required), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof LoginFragment);
        HomeFragment home = signIn(login);
        assertEquals("Jogador Teste", text(home, R.id.profile_name));
        // A second launch goes to home without touching login, because the session from signIn
        // persists.
        launch();
        assertTrue(await(() -> screen() instanceof HomeFragment ? true : null));
    }

    /** Login: a sign-in that ends while the launcher is in the background shows home on return. */
    @Test
    public void signInEndingInBackgroundShowsHome() throws Exception {
        LoginFragment login = login();
        login.rootView.findViewById(R.id.terms_box).performClick();
        touch(login.rootView.findViewById(R.id.google_btn));
        // The activity is stopped before the sign-in answer arrives, so home has to be shown while
        // the launcher is in the background.
        controller.pause().stop();
        assertTrue(await(() -> screen() instanceof HomeFragment ? true : null));
        controller.start().resume();
        // After returning, the half-second idle checks that nothing puts login back over home.
        idle(500);
        assertTrue(screen() instanceof HomeFragment);
    }

    /** Login: a banned account sees its ban, a device the server blocks is told so; both stay on login. */
    @Test
    public void refusedAccountsStayOnLogin() throws Exception {
        // The standin.account property picks which account the sign-in uses: first a banned one,
        // then a blocked one.
        System.setProperty("standin.account", "banido@teste.example");
        LoginFragment login = login();
        login.rootView.findViewById(R.id.terms_box).performClick();
        touch(login.rootView.findViewById(R.id.google_btn));
        AlertDialog ban = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.launcher_ban_title), shadowOf(ban).getTitle().toString());
        ban.dismiss();
        System.setProperty("standin.account", "bloqueado@teste.example");
        // Lets the ban dialog's dismissal settle before the second touch.
        idle(500);
        touch(login.rootView.findViewById(R.id.google_btn));
        // The wait skips the ban dialog, which would still count as the latest dialog, and takes
        // only a new one.
        AlertDialog blocked = await(() -> ShadowDialog.getLatestDialog() != ban ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(activity.getString(R.string.launcher_integrity_blocked), shadowOf(blocked).getMessage().toString());
        assertTrue(screen() instanceof LoginFragment);
    }

    /** Session refresh: the game asks for a fresh session token; the launcher's session is refreshed. */
    @Test
    public void gameRefreshesTheSession() throws Exception {
        signIn(login());
        AuthManager auth = AuthManager.getInstance(activity);
        String before = auth.getAccessToken();
        // The game side asks for a new token; it must differ from the old one and equal what
        // AuthManager now holds.
        String fresh = host.GameScreen.join().refreshToken();
        assertNotEquals(before, fresh);
        assertEquals(auth.getAccessToken(), fresh);
    }

    /** Login: choosing English on login saves it and starts the launcher again, alone. */
    @Test
    public void languageSwitchRelaunches() throws Exception {
        LoginFragment login = login();
        login.rootView.findViewById(R.id.language_option_en).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK on the restart intent means the new launcher replaces the old task instead of
        // joining it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("en", UiUtils.getLanguage(activity));
        assertTrue(activity.isFinishing());
    }

    /** Home and server list: the list shows the servers; maintenance is refused; the online one is chosen and played. */
    @Test
    public void chooseServerAndPlay() throws Exception {
        HomeFragment home = signIn(login());
        home.serverPicker.performClick();
        ServerListFragment list = await(() -> screen() instanceof ServerListFragment
                && ((ServerListFragment) screen()).adapter != null ? (ServerListFragment) screen() : null);
        idle(100);
        assertEquals(4, list.adapter.getItemCount());
        // The online count, 87, is passed to the string as text.
        assertEquals(activity.getString(R.string.launcher_online_count, "87"), ((TextView) list.rootView.findViewById(R.id.textInfo)).getText().toString());
        // Position 2 is the server in maintenance; clicking it shows a toast ending in the
        // maintenance text and selects nothing.
        card(list.serverList, 2).performClick();
        idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(activity.getString(R.string.launcher_under_maintenance)));
        card(list.serverList, 0).performClick();
        // Position 0 is online; the wait ends when home has a selected server, and its name reads
        // Vice Side.
        assertEquals("Vice Side", await(() -> home.selectedServer != null ? text(home, R.id.server_name) : null));
        assertEquals("vs1", activity.getSharedPreferences(LauncherActivity.PREFS_NAME, 0).getString("serverTag", null));
        // The counts, 87 of 200, arrive after the selection, so the wait lasts until the field is
        // no longer empty.
        assertEquals(activity.getString(R.string.launcher_counts, 87, 200), await(() -> text(home, R.id.server_counts).isEmpty() ? null : text(home, R.id.server_counts)));
        home.rootView.findViewById(R.id.play_btn).performClick();
        assertTrue(await(() -> screen() instanceof DownloadFragment ? true : null));
    }

    /** Home: exit asks first; sign-out ends the session and shows login. */
    @Test
    public void exitAsksAndSignOutEndsSession() throws Exception {
        HomeFragment home = signIn(login());
        home.rootView.findViewById(R.id.exit_btn).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.launcher_exit_confirm), shadowOf(exit).getMessage().toString());
        // The negative button cancels the exit, so the activity is not finishing.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        home.rootView.findViewById(R.id.sign_out_btn).performClick();
        assertTrue(await(() -> screen() instanceof LoginFragment ? true : null));
        assertFalse(AuthManager.getInstance(activity).isLoggedIn());
    }

    /** Home: the settings dialog sets the resolution preset and relaunches in the chosen language. */
    @Test
    public void settingsDialogSetsResolutionAndLanguage() throws Exception {
        HomeFragment home = signIn(login());
        home.rootView.findViewById(R.id.settings_btn).performClick();
        DialogClientSettingsCommonFragment settings = await(() ->
                (DialogClientSettingsCommonFragment) home.getChildFragmentManager().findFragmentByTag("settings"));
        AlertDialog dialog = (AlertDialog) settings.getDialog();
        dialog.findViewById(R.id.settings_resolution_row).performClick();
        // Row 0 of the resolution choices sets graphic preset 0.
        choose(0);
        dialog.findViewById(R.id.settings_lang_row).performClick();
        // Row 1 of the language choices is English, which the language field shows before saving.
        choose(1);
        assertEquals(activity.getString(R.string.launcher_language_en), ((TextView) dialog.findViewById(R.id.settings_lang)).getText().toString());
        // Only the positive button saves; saving a new language also restarts LauncherActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, ClientOptions.getActiveGraphicPreset(activity));
        assertEquals("en", UiUtils.getLanguage(activity));
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the user's steps

    private void launch() {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
    }

    private LoginFragment login() throws Exception {
        launch();
        return await(() -> screen() instanceof LoginFragment ? (LoginFragment) screen() : null);
    }

    private HomeFragment signIn(LoginFragment login) throws Exception {
        // The box is clicked only while the terms are not yet accepted, so an accepted box is not
        // clicked a second time.
        if (!login.termsAccepted) login.rootView.findViewById(R.id.terms_box).performClick();
        touch(login.rootView.findViewById(R.id.google_btn));
        // A profile name of "-" means the account has not loaded yet, so the wait goes on until a
        // real name shows.
        return await(() -> screen() instanceof HomeFragment && ((HomeFragment) screen()).rootView != null
                && !"-".equals(text((HomeFragment) screen(), R.id.profile_name)) ? (HomeFragment) screen() : null);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(HomeFragment home, int id) {
        return ((TextView) home.rootView.findViewById(id)).getText().toString();
    }

    private static View card(RecyclerView list, int position) {
        // The card has to be laid out, or findViewHolderForAdapterPosition gives null; the click
        // goes to the holder's clickTarget.
        return ((ServerViewHolder) list.findViewHolderForAdapterPosition(position)).clickTarget;
    }

    /** A finger on the view and off again (the Google button acts on touch). */
    private static void touch(View view) {
        // The Google button reacts to touch events rather than to performClick, so a press at (5,
        // 5) and a release 50 ms later are dispatched.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // idle(0) runs what the touch posted for now without moving the clock on.
        idle(0);
    }

    /** Picks a row of the choice dialog on top. */
    private static void choose(int row) {
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row's child view, with row as both position and id; the list must already be
        // laid out for getChildAt to find it.
        rows.performItemClick(rows.getChildAt(row), row, row);
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T> T await(Supplier<T> check) throws InterruptedException {
        // Up to 300 rounds of 50 ms of looper time and 20 ms of real sleep; the return after fail
        // only satisfies the compiler.
        for (int i = 0; i < 300; i++) {
            idle(50);
            T value = check.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
