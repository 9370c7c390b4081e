/*
 * Helpers for sizing hash maps and for building a one-entry map from a pair.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

public abstract class CapacityUtils extends MapsBase {
    public static int hashCapacity(int i) {
        if (i < 0) {
            // Negative input is returned unchanged.
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            // Sizes for a 0.75 load factor: i=12 gives 12/0.75+1 = 17, which holds 12 entries
            // before a resize.
            return (int) (1.0f + (i / 0.75f));
        }
        return Integer.MAX_VALUE;
    }

    public static Map singletonMapOf(ValuePair encoderPair) {
        KotlinChecks.checkNotNullParameter(encoderPair, "pair");
        // The map returned here is immutable.
        Map singletonMap = Collections.singletonMap(encoderPair.first, encoderPair.second);
        KotlinChecks.checkExpressionValueNotNull(singletonMap, "singletonMap(...)");
        return singletonMap;
    }

    protected CapacityUtils() {
        super(0);
    }
}
