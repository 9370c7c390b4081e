package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Path and string-building helpers.
 */
public final class PathUtils {

    /**
     * Plain concatenation: the directory must already end with its separator.
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String buildString(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Returns a new mutable map holding one entry, so callers can add more.
     */
    public static HashMap mapOf(Object key, Object value) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map toUnmodifiable(HashMap map) {
        return Collections.unmodifiableMap(map);
    }
}
