package app;

import app.core.StringFormat;

import java.util.HashMap;

public final class MapFactory {

    /**
     * Returns a new mutable map holding one entry.
     */
    public static HashMap withEntry(String key, Object value) {
        return StringFormat.mapOf(key, value);
    }
}
