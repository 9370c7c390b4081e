/*
 * Click handler for the home screen. Mode 0 clears the stored device key flag, logs the sign-out
 * and swaps in LoginFragment. Any other mode calls the owner's confirmExit.
 */
package app.core;

import android.util.Log;
import android.view.View;

import id.sidecity.launcher.R;

public final class SignOutClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeFragment owner;

    public SignOutClickListener(HomeFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                HomeFragment homeFragment = this.owner;
                AuthManager authManager = homeFragment.authManager;
                if (authManager != null) {
                    RefreshCoordinator refresher = authManager.refresher;
                    // Holding refresher.stateLock keeps the clear from interleaving with other
                    // code that locks the same object.
                    synchronized (refresher.stateLock) {
                        ((RefreshTokenStore) refresher.store).clearDeviceKeyFlag();
                    }
                }
                SignInManager signInManager = SignInManager.getInstance(homeFragment.context);
                if (signInManager.activeClient != null) {
                    // not built: GoogleSignInClient.d().a(...) (minified Play services sign-out members)
                }
                Log.d("GoogleSignInManager", "Sign out concluído");
                // A detached fragment has no activity, so the screen change is skipped.
                if (homeFragment.getActivity() != null) {
                    // replace drops HomeFragment from the container, and with no back-stack entry
                    // Back does not return to it.
                    homeFragment.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit).replace(R.id.fragment_container, new LoginFragment()).commit();
                    return;
                }
                return;
            default:
                this.owner.confirmExit();
                return;
        }
    }
}
