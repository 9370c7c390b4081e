package app.core;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/**
 * Moves a progress bar with an int animation (AnimatorUpdater's default kind, kept apart until
 * that class builds).
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ProgressBar progressBar;
    public final int kind;

    public ProgressUpdateListener(ProgressBar progressBar, int kind) {
        this.progressBar = progressBar;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        progressBar.setProgress((int) animator.getAnimatedValue());
    }
}
