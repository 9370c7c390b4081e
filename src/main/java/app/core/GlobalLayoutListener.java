package app.core;

import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Waits for the loading layout to have a size, then starts the GPU detection once.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LoadingFragment fragment;
    public final ConstraintLayout layout;

    public GlobalLayoutListener(LoadingFragment fragment, ConstraintLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        if (layout.getWidth() > 0 && layout.getHeight() > 0) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            fragment.detectGpu(layout);
        }
    }
}
