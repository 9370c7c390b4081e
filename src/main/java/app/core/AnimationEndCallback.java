/*
 * Adapts an Android animation listener so a supplied callback runs when an animation ends; start
 * and repeat events are ignored.
 */
package app.core;

import android.view.animation.Animation;

public final class AnimationEndCallback implements Animation.AnimationListener {
    public final Invocable callback;

    public AnimationEndCallback(Invocable invocable) {
        this.callback = invocable;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.callback != null) {
            this.callback.invoke();
        }
        if (animation != null) {
            // Detaching here means a restart of the same Animation will not invoke the callback
            // again.
            animation.setAnimationListener(null);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
