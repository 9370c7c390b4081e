/*
 * Exposes a Sequence as an Iterable; each iterator call starts a fresh SequenceIterator over the
 * same source.
 */
package app.core;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, MappedMarker {
    public final Sequence source;

    public IterableWrapper(Sequence sequenceSource) {
        this.source = sequenceSource;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new SequenceIterator(this.source);
    }
}
