package app.core;

import java.util.HashMap;

/**
 * Small helpers: two-entry map puts, three-part concatenation and the mapping of 1-based state
 * codes to 0-based ordinals.
 */
public final class SmoothingMath {

    /**
     * Puts two int entries: firstKey to first, secondKey to second.
     */
    public static void putInts(int first, HashMap map, String firstKey, int second, String secondKey) {
        StringFormat.putInts(first, map, firstKey, second, secondKey);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Status codes start at 1, so 1 gives 0, 2 gives 1 and 0 gives -1.
     */
    public static int normalizeStatus(int status) {
        return status - 1;
    }

    /**
     * Iterator states start at 1, so state 1 is ordinal 0.
     */
    public static int ordinal(int state) {
        return state - 1;
    }
}
