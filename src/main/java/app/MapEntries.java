package app;

import app.core.StringFormat;

import java.util.HashMap;

public final class MapEntries {

    /**
     * Puts two int entries: firstKey to first, secondKey to second.
     */
    public static void putInts(int first, HashMap map, String firstKey, int second, String secondKey) {
        StringFormat.putInts(first, map, firstKey, second, secondKey);
    }
}
