package com.wellalin.online.gui.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Overlay WebView laid over the game that lets touches fall through to the views behind it,
 * unless it is made interactive, put in modal mode, or the touch starts inside its interactive
 * bounds.
 */
public class TouchThroughWebView extends WebView {
    private boolean interactive;
    private boolean modalMode;
    private boolean touchPassThrough = true;
    private RectF interactiveBounds;
    // Decided on ACTION_DOWN and kept for the rest of the gesture.
    private boolean takingGesture;

    public TouchThroughWebView(Context context) {
        super(context);
    }

    public TouchThroughWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchThroughWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Interactive: every touch goes to the page. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Touches starting inside these view pixels go to the page even when not interactive. */
    public void setInteractiveBounds(float left, float top, float right, float bottom) {
        interactiveBounds = new RectF(left, top, right, bottom);
    }

    public void clearInteractiveBounds() {
        interactiveBounds = null;
    }

    /** Modal: the page takes every touch, as while the chat is typed into. */
    public void setModalMode(boolean modal) {
        this.modalMode = modal;
    }

    public boolean isModalMode() {
        return modalMode;
    }

    public void setTouchPassThrough(boolean passThrough) {
        this.touchPassThrough = passThrough;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            takingGesture = modalMode || interactive || !touchPassThrough
                    || (interactiveBounds != null && interactiveBounds.contains(event.getX(), event.getY()));
        }
        // Returning false leaves the gesture to the views behind this one.
        if (!takingGesture) return false;
        super.dispatchTouchEvent(event);
        return true;
    }
}
