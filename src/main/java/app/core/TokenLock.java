package app.core;

import android.util.Log;

/**
 * Error callback of a launcher request; target (also read as fragment) is the screen it reports
 * to.
 */
public class TokenLock extends LoginHolder implements ProfileCallback {
    public final Object target;

    public TokenLock(Object owner) {
        this.target = owner;
        this.fragment = owner;
    }

    public void onError(String message) {
        Log.w("TokenLock", "error: " + message);
        if (target instanceof LoginFragment) {
            ((LoginFragment) target).hideInfoPanel();
            ((LoginFragment) target).showToast(message);
        } else if (target instanceof LoadingFragment) {
            ((LoadingFragment) target).showError(message);
        }
    }

    /** The login's profile arrived: home replaces the login screen. */
    @Override
    public void onSuccess() {
        if (target instanceof LoginFragment && ((LoginFragment) target).getActivity() != null) {
            LoginFragment login = (LoginFragment) target;
            login.hideInfoPanel();
            login.getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(id.sidecity.launcher.R.anim.launcher_screen_enter, id.sidecity.launcher.R.anim.launcher_screen_exit)
                    .replace(id.sidecity.launcher.R.id.fragment_container, new HomeFragment())
                    .commit();
        }
    }
}
