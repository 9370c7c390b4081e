/*
 * Shared empty sequence: every child lookup returns this same instance, and iteration uses the
 * shared no-items iterator.
 */
package app.core;

import java.util.Iterator;

public final class EmptyIterable implements ItemSequence, ImageCache {
    public static final EmptyIterable EMPTY = new EmptyIterable();

    @Override
    public final ItemSequence child(int i) {
        return EMPTY;
    }

    @Override
    public final Iterator iterator() {
        return NoItemsIterator.INSTANCE;
    }
}
