package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Kind 5: hides the login screen's info panel once it has faded out (unless it was shown again).
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final LoginFragment fragment;
    public final int kind;

    public AnimationEndListener(LoginFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!fragment.infoVisible && fragment.infoLayout != null) fragment.infoLayout.setVisibility(View.GONE);
    }
}
