package app.core;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/** The entry set of a SortedArrayMap: its array entries in key order, then its overflow. */
public final class SortedEntrySet extends AbstractSet {
    public final SortedArrayMap map;

    public SortedEntrySet(SortedArrayMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        ArrayList entries = new ArrayList();
        for (int i = 0; i < map.size; i++) {
            entries.add(map.getEntry(i));
        }
        entries.addAll(map.overflowEntries());
        return entries.iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
