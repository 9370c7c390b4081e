package app.core;

import java.util.AbstractMap;

/** The entries of an {@link EntrySetView} as a list: its table holds keys and values in turn. */
public final class EntryListView extends ImmutableListBase {
    public final EntrySetView set;

    public EntryListView(EntrySetView set) {
        this.set = set;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= set.count) throw new IndexOutOfBoundsException(index);
        return new AbstractMap.SimpleImmutableEntry(set.table[2 * index], set.table[2 * index + 1]);
    }

    @Override
    public int size() {
        return set.count;
    }
}
