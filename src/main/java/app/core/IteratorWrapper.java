package app.core;

import java.util.Iterator;

/** Kind 2: an iterator seen as a sequence; each iterator() hands out the same iterator. */
public final class IteratorWrapper implements Sequence {
    public final Iterator iterator;
    public final int kind;

    public IteratorWrapper(Iterator iterator, int kind) {
        this.iterator = iterator;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
