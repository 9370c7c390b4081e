/*
 * When a fade-out animation ends, removes the faded view from the container it was given, so it
 * leaves the view hierarchy.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes a faded-out view from its container.
 */
public final class FadeOutListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final View view;

    public FadeOutListener(ViewGroup container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, because the framework calls onAnimationEnd for cancelled
        // animations too.
        container.removeView(view);
    }
}
