/*
 * A single shared, stateless list iterator positioned at the start of an empty list: it reports
 * nothing in either direction, and every read or change throws.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/** The iterator of an empty sequence or list. */
public final class NoItemsIterator implements ListIterator {
    public static final NoItemsIterator INSTANCE = new NoItemsIterator();

    private NoItemsIterator() {
    }

    @Override public boolean hasNext() { return false; }
    @Override public boolean hasPrevious() { return false; }
    /**
     * A list iterator at the start of an empty list reports next index 0 and previous index -1, as
     * the ListIterator contract requires.
     */
    @Override public int nextIndex() { return 0; }
    @Override public int previousIndex() { return -1; }
    @Override public Object next() { throw new NoSuchElementException(); }
    @Override public Object previous() { throw new NoSuchElementException(); }
    @Override public void remove() { throw new UnsupportedOperationException(); }
    @Override public void set(Object o) { throw new UnsupportedOperationException(); }
    @Override public void add(Object o) { throw new UnsupportedOperationException(); }
}
