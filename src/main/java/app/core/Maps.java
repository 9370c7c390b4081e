/*
 * Static helpers for sizing hash maps and for map equality and text.
 */
package app.core;

import java.util.Map;
import java.util.Set;

public abstract class Maps {
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 3) {
            AudioSource.checkNonNegative(expectedSize, "expectedSize");
            return expectedSize + 1;
        }
        // Below 3 the result is size plus one after a non-negative check, so 2 gives 3. Otherwise
        // ceil(n / 0.75) holds n entries under the default load factor, so 12 gives 16. At 2^30
        // and above the result is Integer.MAX_VALUE.
        return expectedSize < 1073741824 ? (int) Math.ceil(expectedSize / 0.75d) : Integer.MAX_VALUE;
    }

    public static boolean mapEquals(Map map, Object other) {
        return map == other || ((other instanceof Map) && map.entrySet().equals(((Map) other).entrySet()));
    }

    public static String mapToString(Map map) {
        int size = map.size();
        AudioSource.checkNonNegative(size, "size");
        // The 8-characters-per-entry estimate is computed as a long and capped at 2^30, so a large
        // map cannot overflow the int capacity.
        StringBuilder sb = new StringBuilder((int) Math.min(size * 8L, 1073741824L));
        sb.append('{');
        boolean first = true;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            first = false;
        }
        sb.append('}');
        return sb.toString();
    }
}
