package app.core;

import android.widget.AutoCompleteTextView;

/** The end icon of a dropdown text field follows its popup (library leftover). */
public final class DropdownIconHandler {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;
    public float iconRotation;

    public void updateIconState(boolean showing) {
        iconRotation = showing ? 180f : 0f;
    }
}
