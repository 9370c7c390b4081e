/*
 * Converts density-independent pixels to pixels using the context's display density; for example,
 * 10 dp at density 2.0 gives 20 px.
 */
package app.core;

import android.content.Context;
import android.util.TypedValue;

/** Screen units. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
