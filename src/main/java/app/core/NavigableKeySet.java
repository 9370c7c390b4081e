/*
 * Presents the keys of a navigable map as a NavigableSet tied to a MapBasedMultimap. ceiling,
 * floor, higher and lower defer to the map's key lookups. Range and descending views wrap the
 * map's matching views in a new NavigableKeySet with the same owner. The poll methods take an
 * element through an iterator and remove it there. The short range forms call the boolean forms
 * with the SortedSet default bounds.
 */
package app.core;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;

public final class NavigableKeySet extends SortedKeySet implements NavigableSet {
    /**
     * Passed to every derived view, so sub-sets and descending sets stay tied to the same
     * multimap.
     */
    public final MapBasedMultimap owner;

    public NavigableKeySet(MapBasedMultimap owner, NavigableMap navigableMap) {
        super(owner, navigableMap);
        this.owner = owner;
    }

    @Override // java.util.NavigableSet
    public final Object ceiling(Object obj) {
        return navigableMap().ceilingKey(obj);
    }

    @Override // java.util.NavigableSet
    public final Iterator descendingIterator() {
        // The cast relies on NavigableKeySet being a MultimapKeySet, which is what descendingSet
        // returns.
        return ((MultimapKeySet) descendingSet()).iterator();
    }

    @Override // java.util.NavigableSet
    public final NavigableSet descendingSet() {
        return new NavigableKeySet(this.owner, navigableMap().descendingMap());
    }

    @Override // java.util.NavigableSet
    public final Object floor(Object obj) {
        return navigableMap().floorKey(obj);
    }

    @Override // app.core.SortedKeySet
    public final NavigableMap navigableMap() {
        // Every constructor call in this class passes a NavigableMap, and this cast depends on
        // that.
        return (NavigableMap) (SortedMap) this.map;
    }

    @Override // java.util.SortedSet, java.util.NavigableSet
    public final SortedSet headSet(Object obj) {
        // The upper bound is exclusive, as SortedSet.headSet requires; subSet below includes its
        // low end and excludes its high end, and tailSet includes its bound.
        return headSet(obj, false);
    }

    @Override // java.util.NavigableSet
    public final Object higher(Object obj) {
        return navigableMap().higherKey(obj);
    }

    @Override // java.util.NavigableSet
    public final Object lower(Object obj) {
        return navigableMap().lowerKey(obj);
    }

    @Override // java.util.NavigableSet
    public final Object pollFirst() {
        KeySetIterator keySetIterator = (KeySetIterator) iterator();
        Object next;
        // An empty set yields null instead of throwing. Removal goes through the same iterator
        // that produced the element.
        if (keySetIterator.hasNext()) {
            next = keySetIterator.next();
            keySetIterator.remove();
        } else {
            next = null;
        }
        return next;
    }

    @Override // java.util.NavigableSet
    public final Object pollLast() {
        // Mirrors pollFirst from the high end, using the descending view's iterator.
        Iterator descendingIterator = descendingIterator();
        Object next;
        if (descendingIterator.hasNext()) {
            next = descendingIterator.next();
            descendingIterator.remove();
        } else {
            next = null;
        }
        return next;
    }

    @Override // java.util.SortedSet, java.util.NavigableSet
    public final SortedSet subSet(Object obj, Object obj2) {
        return subSet(obj, true, obj2, false);
    }

    @Override // java.util.SortedSet, java.util.NavigableSet
    public final SortedSet tailSet(Object obj) {
        return tailSet(obj, true);
    }

    @Override // java.util.NavigableSet
    public final NavigableSet headSet(Object obj, boolean z) {
        return new NavigableKeySet(this.owner, navigableMap().headMap(obj, z));
    }

    @Override // java.util.NavigableSet
    public final NavigableSet subSet(Object obj, boolean z, Object obj2, boolean z2) {
        return new NavigableKeySet(this.owner, navigableMap().subMap(obj, z, obj2, z2));
    }

    @Override // java.util.NavigableSet
    public final NavigableSet tailSet(Object obj, boolean z) {
        return new NavigableKeySet(this.owner, navigableMap().tailMap(obj, z));
    }
}
