/*
 * Takes one iterator from the sequence when the wrapper is made and passes hasNext and next
 * straight through to it.
 */
package app.core;

import java.util.Iterator;

/** Goes through the values of a {@link Sequence}. */
public final class SequenceIterator implements Iterator {
    private final Iterator values;

    public SequenceIterator(Sequence sequence) {
        this.values = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public Object next() {
        return values.next();
    }
}
