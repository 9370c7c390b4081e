package app.core;

import android.animation.Animator;
import android.view.View;

/**
 * Animator listener for a view's fade. Only kind 6 is used: once the fade-out ends, the view
 * (the game's loading layout) is taken out of the layout.
 */
public final class ViewAnimatorListener implements Animator.AnimatorListener {
    public final int kind;
    public final View view;

    public ViewAnimatorListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
