/*
 * Lets only the first iterator call reach the wrapped sequence: getAndSet clears the source
 * atomically, so even two racing threads get one iterator and one IllegalStateException.
 */
package app.core;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/** A sequence that can be iterated only once. */
public final class ConstrainedSequence implements Sequence {
    private final AtomicReference<Sequence> source;

    public ConstrainedSequence(Sequence source) {
        this.source = new AtomicReference<>(source);
    }

    @Override
    public Iterator iterator() {
        Sequence sequence = source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
