/*
 * Skips the first count values of the source lazily: the drop runs on the first hasNext or next.
 * Each later call finds left at zero and passes straight through.
 */
package app.core;

import java.util.Iterator;

/** Iterates a {@link CountRange}: its source's values after the first {@code count}. */
public final class CountIterator implements Iterator {
    public final Iterator iterator;
    public int left;

    public CountIterator(CountRange range) {
        this.iterator = range.source.iterator();
        this.left = range.count;
    }

    private void drop() {
        while (left > 0 && iterator.hasNext()) {
            iterator.next();
            left--;
        }
    }

    @Override
    public boolean hasNext() {
        drop();
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        drop();
        return iterator.next();
    }
}
