/*
 * Leaves reading and positioning to subclasses, while every mutating ListIterator call throws
 * UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;

/** A list iterator that can't change its list. */
public abstract class ReadOnlyIterator implements ListIterator {
    /**
     * These methods are final, so no subclass can turn mutation back on.
     */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object value) {
        throw new UnsupportedOperationException();
    }
}
