/*
 * Sequential list view over a backing list: size and range removal go straight to that list, while
 * iteration goes through a MappedListIterator built from this list and the backing iterator.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

/**
 * A list implementation wrapping another list.
 */
public final class WrappedList extends AbstractSequentialList implements Serializable {

    public final List list;
    public final ElementFunction converter;

    public WrappedList(List list, ElementFunction converter) {
        // getClass throws NullPointerException at once if the backing list is null.
        list.getClass();  // check for nulls
        this.list = list;
        this.converter = converter;
    }

    @Override
    public final int size() {
        return list.size();
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        // Clearing the sublist removes the range from the backing list itself.
        list.subList(fromIndex, toIndex).clear();
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new MappedListIterator(this, list.listIterator(index), 1);
    }
}
