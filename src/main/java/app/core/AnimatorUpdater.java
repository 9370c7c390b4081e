/*
 * Animator update listener whose integer kind picks what each frame drives. Kind 0 drives an
 * icon's alpha, 1 a loading screen's bar and percent label, 2 a view update, and anything else a
 * ProgressBar. The target is cast per kind, so the kind and target given to the constructor must
 * match, or the first frame throws ClassCastException.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;

public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener 
{

    public final int kind;
    public final Object target;
    public AnimatorUpdater(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {

		switch (kind)
		{
			case 0: {
					FadeIconDelegate delegate = (FadeIconDelegate) target;
					float alpha = (float) animator.getAnimatedValue();
					delegate.iconView.setAlpha(alpha);
					break;
				}
			case 1:
				LoadingFragment fragment = (LoadingFragment) target;

				float percent = (float) animator.getAnimatedValue();
				// The animated value is read as a percent: 49.6 gives the bar 0.496 and the label
				// "50%", since Math.round rounds half up.
				fragment.progressBar.setProgress(percent / 100);
				fragment.progressText.setText(Math.round(percent) + "%");

				break;
			case 2:
				ViewAnimations.applyUpdate((View) target, animator);
				break;
			// Any kind other than 0, 1 or 2 expects an Integer-valued animator and a ProgressBar
			// target.
			default: {
					int value = (int) animator.getAnimatedValue();
					((ProgressBar) target).setProgress(value);
				}
				break;
		}//end switch
	}//onAnimationUpdate
}//AnimatorUpdater
