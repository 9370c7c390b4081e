package app.core;

import java.util.Collections;
import java.util.List;

/** Small list makers. */
public final class ListUtils {
    private ListUtils() {
    }

    /** An unmodifiable list of one element. */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
