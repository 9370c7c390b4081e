/*
 * Holds one key-value pair of a SortedArrayMap and behaves as a Map.Entry, so it can be read, have
 * its value replaced, and be compared or hashed against entries of any map type.
 */
package app.core;

import java.util.Map;
import java.util.Objects;

/** An entry of a SortedArrayMap's array; setValue works only while the map is mutable. */
public final class ArrayMapEntry implements Map.Entry {
    public final SortedArrayMap map;
    public final Comparable key;
    public Object value;

    public ArrayMapEntry(SortedArrayMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object newValue) {
        // The map's mutability check runs before the swap, so if it throws, value keeps its old
        // content.
        map.checkMutable();
        Object old = value;
        value = newValue;
        return old;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        // Objects.equals lets either key or value be null, so this matches any Map.Entry with
        // equal key and value.
        return Objects.equals(key, entry.getKey()) && Objects.equals(value, entry.getValue());
    }

    @Override
    public int hashCode() {
        // The XOR of the two hashes matches equals above, and a null key or value counts as 0.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }
}
