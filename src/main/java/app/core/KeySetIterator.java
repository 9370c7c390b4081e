package app.core;

import java.util.Iterator;
import java.util.Map;

/** Goes through the keys of a multimap's map; removing a key drops it with its values. */
public final class KeySetIterator implements Iterator {
    private final Iterator entries;

    public KeySetIterator(Iterator entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return ((Map.Entry) entries.next()).getKey();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
