package app.core;

import android.view.View;
import android.widget.EditText;

/**
 * An end icon of a text field layout: its picture, description and click, and what it does to the
 * field when it is set up, attached and torn down.
 */
public abstract class IconDelegate {
    public final com.google.android.material.textfield.b layout;

    protected IconDelegate(com.google.android.material.textfield.b layout) {
        this.layout = layout;
    }

    public abstract int getIconRes();

    public abstract int getContentDescriptionRes();

    public abstract View.OnClickListener getOnClickListener();

    public boolean isCheckable() {
        return false;
    }

    public boolean isChecked() {
        return false;
    }

    public void onStateChanged() {
    }

    public void onEditTextAttached(EditText editText) {
    }

    public void setUp() {
    }

    public void tearDown() {
    }

    /** Redraws the layout's end icon in this delegate's checked state. */
    public final void refreshIconState() {
        layout.refreshEndIconDrawableState();
    }
}
