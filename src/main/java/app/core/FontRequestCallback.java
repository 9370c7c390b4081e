package app.core;

import android.graphics.Typeface;

/** Hears how a font request ended. */
public abstract class FontRequestCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);

    public abstract void onFontRetrievalFailed(int reason);
}
