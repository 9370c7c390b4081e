package app.core;

import java.util.HashMap;

/**
 * String and small-map helpers shared by the launcher, the game activity and the library code.
 */
public final class StringFormat {

    /**
     * Joins the parts in order with nothing between them.
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The prefix goes first: format(3, "Invalid track: ") gives "Invalid track: 3".
     */
    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static String appendInt(int value, String prefix) {
        return prefix + value;
    }

    public static String formatWithPrefix(int value, String prefix) {
        return prefix + value;
    }

    /**
     * Joins two words with one space, e.g. a manufacturer and a model.
     */
    public static String join(String first, String second) {
        return first + " " + second;
    }

    /**
     * Returns a new mutable map holding one entry, so callers can add more.
     */
    public static HashMap mapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Puts two int entries: firstKey to first, secondKey to second.
     */
    public static void putInts(int first, HashMap map, String firstKey, int second, String secondKey) {
        map.put(firstKey, first);
        map.put(secondKey, second);
    }
}
