/*
 * Spaces the items of a three-column grid so the gap between columns and between rows is spacing
 * pixels, while the outer left and right edges get none.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public GridSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // -1 is RecyclerView.NO_POSITION, for example a view being removed; outRect is left
        // untouched.
        if (pos == -1) return;
        int column = pos % 3;
        int space = this.spacing;
        // Each column takes part of the gap on each side: with spacing 30, column 0 gets left 0
        // and right 20, column 1 gets 10 and 10, column 2 gets 20 and 0, so facing sides add to
        // 30. Rows after the first get a top of spacing.
        outRect.set((column * space) / 3, pos >= 3 ? space : 0, space - (((column + 1) * space) / 3), 0);
    }
}
