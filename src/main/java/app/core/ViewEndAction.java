package app.core;

import android.view.View;

/** Hides a view when its animation ends: kind 0 keeps its room (invisible), other kinds free it (gone). */
public final class ViewEndAction implements Runnable {
    public final View view;
    public final int kind;

    public ViewEndAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setVisibility(kind == 0 ? View.INVISIBLE : View.GONE);
    }
}
