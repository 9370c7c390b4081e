/*
 * Turns a finger lift on the terms text into a character offset and compares it with the link
 * spans the fragment records. The terms span or the privacy span opens the matching page, and
 * anywhere else toggles acceptance.
 */
package app.core;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the terms or the privacy policy when its link in the terms text is tapped; a tap
 * elsewhere toggles the box.
 */
public final class TermsTouchListener implements View.OnTouchListener {
    public static final String TERMS_URL = "https://api.launcher.example/legal/terms";
    public static final String PRIVACY_URL = "https://api.launcher.example/legal/privacy";

    public final LoginFragment fragment;
    public final TextView text;

    public TermsTouchListener(LoginFragment fragment, TextView text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events other than the lift are consumed without acting, so only the lift decides what
        // happens.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        Layout layout = text.getLayout();
        // The offset stays -1 while the text has no layout, which lies outside any span with a
        // nonnegative start.
        int offset = -1;
        if (layout != null) {
            // Padding is removed and scroll is added to move the touch into layout coordinates
            // before the line and offset are found.
            int line = layout.getLineForVertical((int) event.getY() - text.getTotalPaddingTop() + text.getScrollY());
            offset = layout.getOffsetForHorizontal(line, event.getX() - text.getTotalPaddingLeft() + text.getScrollX());
        }
        // Each span is half-open, so its end offset belongs to neither link.
        if (offset >= fragment.termsStart && offset < fragment.termsEnd) {
            UiUtils.openUrl(fragment.requireContext(), TERMS_URL);
        } else if (offset >= fragment.privacyStart && offset < fragment.privacyEnd) {
            UiUtils.openUrl(fragment.requireContext(), PRIVACY_URL);
        } else {
            fragment.toggleTermsAccepted();
        }
        return true;
    }
}
