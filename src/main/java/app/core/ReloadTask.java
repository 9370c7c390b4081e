package app.core;

import androidx.fragment.app.Fragment;

import id.sidecity.launcher.R;

/**
 * Next step of the loading screen: 0 after the data check, the security step (TaskRunner 15);
 * 2 at the end, login, or home when a session is stored.
 */
public final class ReloadTask implements Runnable {
    public final LoadingFragment fragment;
    public final int kind;

    public ReloadTask(LoadingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || !fragment.isAdded()) return;
        if (kind == 0) {
            fragment.setProgress(75);
            new TaskRunner(15, fragment, SecurityGuard.policy).run();
            return;
        }
        fragment.setProgress(100);
        Fragment next = AuthManager.getInstance(fragment.context).isLoggedIn() ? new HomeFragment() : new LoginFragment();
        fragment.getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit)
                .replace(R.id.fragment_container, next)
                .commitAllowingStateLoss();
    }
}
