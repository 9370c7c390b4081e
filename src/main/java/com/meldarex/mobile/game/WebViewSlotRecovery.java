/*
 * Retires a WebView that failed. If it has a ViewGroup parent, a plain View takes its exact child
 * index with the same id, visibility and layout params, so sibling order and lookups by id still
 * resolve. The WebView is then destroyed.
 */
package com.meldarex.mobile.game;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewSlotRecovery {
    private WebViewSlotRecovery() {}

    public static void releaseFailedView(WebView webView) {
        if (webView == null) {
            return;
        }

        // Replace the WebView with a plain placeholder that keeps its id, visibility and slot.
        if (webView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            // The index is read before removal so the placeholder returns to the same slot.
            int index = parent.indexOfChild(webView);
            View placeholder = new View(webView.getContext());
            placeholder.setId(webView.getId());
            placeholder.setVisibility(webView.getVisibility());
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(placeholder, index, params);
        }

        try {
            // destroy runs even when the view had no ViewGroup parent, and any Throwable it raises
            // is ignored.
            webView.destroy();
        } catch (Throwable ignored) {}
    }
}
