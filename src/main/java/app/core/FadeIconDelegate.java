package app.core;

import android.view.View;

/**
 * A text field's end icon that fades in and out (AnimatorUpdater 0 sets its alpha).
 */
public final class FadeIconDelegate {
    public View iconView;
}
