/*
 * Gives read-only lists an array-copy helper and a list iterator, both built only on size() and
 * get(int).
 */
package app.core;

import java.util.AbstractList;

/** A list that can't be changed. */
public abstract class ImmutableListBase extends AbstractList {
    /** Copies the items into {@code target} from {@code offset} on; gives the next free index. */
    public int copyIntoArray(int offset, Object[] target) {
        // With offset 2 and three items, slots 2, 3 and 4 are written and 5 is returned.
        for (int i = 0; i < size(); i++) {
            target[offset++] = get(i);
        }
        return offset;
    }

    @Override
    public ReadOnlyIterator listIterator(int index) {
        return new ReadOnlyIterator() {
            // The cursor sits between items: next() returns the item at next and moves forward,
            // and previous() steps back to next - 1 and returns that item.
            int next = index;

            @Override public boolean hasNext() { return next < size(); }
            @Override public boolean hasPrevious() { return next > 0; }
            @Override public int nextIndex() { return next; }
            @Override public int previousIndex() { return next - 1; }

            @Override
            public Object next() {
                if (!hasNext()) throw new java.util.NoSuchElementException();
                return get(next++);
            }

            @Override
            public Object previous() {
                if (!hasPrevious()) throw new java.util.NoSuchElementException();
                return get(--next);
            }
        };
    }
}
