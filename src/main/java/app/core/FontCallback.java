package app.core;

import android.graphics.Typeface;

/**
 * Applies a typeface to the target held by {@code holder} unless cancelled. On failure the
 * typeface given at construction is applied instead.
 */
public final class FontCallback extends FontRequestCallback {
  /**
   * holder.value must be a TypefaceTarget when either callback fires.
   */
  public final DelayedAction holder;
  public final Typeface typeface;

  /**
   * Checked on every callback; once true, no typeface is applied.
   */
  public boolean cancelled;

  public FontCallback(DelayedAction holder, Typeface typeface) {
    this.typeface = typeface;
    this.holder = holder;
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    if (!cancelled) {
      TypefaceTarget painter = (TypefaceTarget) holder.value;
      // refresh runs only when applyTypeface reports true.
      if (painter.applyTypeface(typeface)) {
        painter.refresh(false);
      }
    }
  }

  @Override
  public final void onFontRetrieved(Typeface font, boolean fromCache) {
    if (!cancelled) {
      TypefaceTarget painter = (TypefaceTarget) holder.value;
      if (painter.applyTypeface(font)) {
        painter.refresh(false);
      }
    }
  }
}
