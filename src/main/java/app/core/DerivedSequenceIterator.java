/*
 * advance fills one look-ahead slot according to the sequence's mode, and ready marks it full.
 * hasNext only fills the slot, while next fills it and then empties it, so repeated hasNext calls
 * never consume a value.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Reads a DerivedSequence: its next value is found ahead of time, so hasNext can answer. */
public final class DerivedSequenceIterator implements Iterator {
    private final DerivedSequence sequence;
    private final Iterator source;
    private boolean started;
    private boolean ready;
    private Object next;

    public DerivedSequenceIterator(DerivedSequence sequence) {
        this.sequence = sequence;
        // Generated sequences have no source, so only the map and drop modes read this iterator.
        this.source = sequence.source == null ? null : sequence.source.iterator();
    }

    private void advance() {
        if (ready) {
            return;
        }
        switch (sequence.mode) {
            case DerivedSequence.MAP:
                if (source.hasNext()) {
                    next = sequence.function.invoke(source.next());
                    ready = true;
                }
                return;
            case DerivedSequence.DROP:
                while (source.hasNext()) {
                    Object value = source.next();
                    // Only a test result of Boolean.TRUE drops a value; false, null or any other
                    // result keeps it.
                    if (!Boolean.TRUE.equals(sequence.function.invoke(value))) {
                        next = value;
                        ready = true;
                        return;
                    }
                }
                return;
            default:
                // The seed comes first; each later value is made from the one before, until null.
                Object value = started ? (next == null ? null : sequence.function.invoke(next)) : sequence.seed.invoke();
                started = true;
                next = value;
                // A null value ends the sequence for good: next stays null, so later calls produce
                // null again without calling the function.
                ready = value != null;
        }
    }

    @Override
    public boolean hasNext() {
        advance();
        return ready;
    }

    @Override
    public Object next() {
        advance();
        if (!ready) {
            throw new NoSuchElementException();
        }
        ready = false;
        return next;
    }
}
