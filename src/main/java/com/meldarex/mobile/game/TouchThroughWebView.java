/*
 * Exposes the touch-through WebView from com.wellalin.online.gui.view under this package. The three
 * constructors pass their arguments straight to the parent, covering creation from code and XML
 * inflation with or without a default style attribute.
 */
package com.meldarex.mobile.game;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclass of {@link com.wellalin.online.gui.view.TouchThroughWebView}
 * available under this package.
 */
public class TouchThroughWebView extends com.wellalin.online.gui.view.TouchThroughWebView {
    public TouchThroughWebView(Context context) { super(context); }
    public TouchThroughWebView(Context context, AttributeSet attrs) { super(context, attrs); }
    public TouchThroughWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
