package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/** The keys of a multimap, as a view of the map that holds each key's values. */
public class MultimapKeySet extends AbstractSet {
    public final Map map;

    public MultimapKeySet(Map map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new KeySetIterator(map.entrySet().iterator());
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean remove(Object key) {
        return map.remove(key) != null;
    }
}
