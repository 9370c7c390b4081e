package app.core;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * AnimatorUpdater 2: a float animation drives the view's alpha and its scale together.
 */
public final class ViewAnimations {
    private ViewAnimations() {}

    public static void applyUpdate(View view, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        view.setAlpha(value);
        view.setScaleX(value);
        view.setScaleY(value);
    }
}
