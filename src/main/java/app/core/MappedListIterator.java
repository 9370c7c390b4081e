/*
 * Presents a backing list iterator through WrappedList's converter. Reads are converted, moves and
 * indexes are forwarded, and removal reaches the backing list. set and add throw
 * UnsupportedOperationException, so the view allows reading and removing only.
 */
package app.core;

import java.util.ListIterator;

/** Walks a backing list and hands out each element through the owner's converter. */
public final class MappedListIterator implements ListIterator {
    public final WrappedList owner;
    public final ListIterator iterator;

    // kind 1 is the only caller's (WrappedList).
    public MappedListIterator(WrappedList owner, ListIterator iterator, int kind) {
        // Only owner and iterator are kept; the kind argument is dropped.
        this.owner = owner;
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        // The converter runs on every call, so stepping back and forth over one element converts
        // it again each time.
        return owner.converter.apply(iterator.next());
    }

    @Override
    public boolean hasPrevious() {
        return iterator.hasPrevious();
    }

    @Override
    public Object previous() {
        return owner.converter.apply(iterator.previous());
    }

    @Override
    public int nextIndex() {
        // Indexes pass straight through, because each backing element yields exactly one converted
        // element and positions match.
        return iterator.nextIndex();
    }

    @Override
    public int previousIndex() {
        return iterator.previousIndex();
    }

    @Override
    public void remove() {
        iterator.remove();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
