package app.core;

import java.util.Set;

/** A map that can't be changed, of entryCount entries whose keys and values stand in turn in its table. */
public final class HashFrozenMap extends ImmutableMapBase {
    public final Object[] table;
    public final int entryCount;

    public HashFrozenMap(Object[] table, int entryCount) {
        this.table = table;
        this.entryCount = entryCount;
    }

    @Override
    public Set entrySet() {
        return new EntrySetView(this, table, entryCount);
    }
}
