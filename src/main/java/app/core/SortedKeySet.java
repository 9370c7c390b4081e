/*
 * Gives the key set of a sorted multimap: ordering, first, last and range queries all read the
 * backing sorted map, and each range returns a new key set over the map's range view with the same
 * multimap.
 */
package app.core;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

/** The keys of a multimap whose map is sorted; its ranges are views of the map's ranges. */
public class SortedKeySet extends MultimapKeySet implements SortedSet {
    private final MapBasedMultimap multimap;

    public SortedKeySet(MapBasedMultimap multimap, SortedMap map) {
        super(map);
        this.multimap = multimap;
    }

    public SortedMap navigableMap() {
        return (SortedMap) map;
    }

    @Override
    public Comparator comparator() {
        return navigableMap().comparator();
    }

    @Override
    public Object first() {
        // On an empty map this throws NoSuchElementException, as SortedMap's firstKey does; last
        // behaves the same way.
        return navigableMap().firstKey();
    }

    @Override
    public Object last() {
        return navigableMap().lastKey();
    }

    @Override
    public SortedSet headSet(Object to) {
        return new SortedKeySet(multimap, navigableMap().headMap(to));
    }

    @Override
    public SortedSet subSet(Object from, Object to) {
        return new SortedKeySet(multimap, navigableMap().subMap(from, to));
    }

    @Override
    public SortedSet tailSet(Object from) {
        return new SortedKeySet(multimap, navigableMap().tailMap(from));
    }
}
