/*
 * Stand-in for a Flutter utility (io.flutter.util.ViewUtils); Flutter is not served and not
 * rebuilt (an engine). It has the types and the minified member that app.core uses.
 */
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    /** No Flutter platform view is ever hosted here. */
    public static boolean a(View view) {
        return false;
    }
}
