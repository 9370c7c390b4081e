/*
 * Measures the tab by the bounding box of its visible children, so a child that is hidden or gone
 * neither widens nor heightens the measured content.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** A tab: its content is the span of its visible children. */
public class TabView extends LinearLayout {
    public TabView(Context context) {
        super(context);
    }

    public int getContentWidth() {
        // The edges start at the opposite extremes so that the first visible child sets both of
        // them.
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                left = Math.min(left, child.getLeft());
                right = Math.max(right, child.getRight());
            }
        }
        // With no visible child the edges stay crossed and the width is 0. Children spanning
        // 10..50 and 60..100 give 100 - 10 = 90, with the gap counted.
        return right < left ? 0 : right - left;
    }

    public int getContentHeight() {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                top = Math.min(top, child.getTop());
                bottom = Math.max(bottom, child.getBottom());
            }
        }
        return bottom < top ? 0 : bottom - top;
    }
}
