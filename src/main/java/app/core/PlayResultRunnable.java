package app.core;

import com.wellalin.online.launcher.vice.ViceLobbyActivity;

import id.sidecity.launcher.R;

/**
 * The play request's outcome on the main thread: 0 accepted, on to the lobby when the loading
 * check found the data complete (maxConcurrent 1), else to the game-data download; 1 the session
 * ended, back to login.
 */
public final class PlayResultRunnable implements Runnable {
    public final ValueHolder2 callback;
    public final int kind;

    public PlayResultRunnable(ValueHolder2 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        HomeFragment home = ((ServerSelectCallback) callback.value).fragment;
        if (home.getActivity() == null) return;
        if (kind == 1) CacheConstants.showMessage(home.context, home.getString(R.string.launcher_session_expired));
        if (kind == 0 && UiUtils.maxConcurrent == 1 && ViceLobbyActivity.launchFrom(home.getActivity())) return;
        home.getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit)
                .replace(R.id.fragment_container, kind == 0 ? new DownloadFragment() : new LoginFragment())
                .commit();
    }
}
