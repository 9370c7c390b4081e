package app.core;

import android.graphics.Typeface;

/** A view part that draws text in a typeface. */
public interface TypefaceTarget {
    /** Sets the typeface; true when that changed it. */
    boolean applyTypeface(Typeface typeface);

    /** Lays out and draws again (and measures again when {@code relayout}). */
    void refresh(boolean relayout);
}
