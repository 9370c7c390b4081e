package com.wellalin.online.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that declares it has no overlapping rendering, so alpha
 * changes on it don't need an offscreen buffer for the whole layout.
 */
public class GlowFrameLayout extends FrameLayout {

    public GlowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Children are blended one by one at reduced alpha, so they may show through each other.
        return false;
    }
}
