package app.core;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Kind 19: the end of the legacy account picker. No Google ID token comes from it here, so the
 * login ends with the Google error.
 */
public final class LauncherResultCallback implements ActivityResultCallback<ActivityResult> {
    public final LoginFragment fragment;
    public final int kind;

    public LauncherResultCallback(LoginFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        fragment.pendingAction = null;
        fragment.hideInfoPanel();
        fragment.showToast(result.getResultCode() == Activity.RESULT_CANCELED ? "Login cancelado" : "Erro ao fazer login com Google");
    }
}
