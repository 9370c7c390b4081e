package app.core;

import java.util.AbstractSet;
import java.util.Iterator;

/** A set that can't be changed; {@link #asList()} gives its items as a list. */
public abstract class ImmutableSetBase extends AbstractSet {
    private ImmutableListBase list;

    public abstract ReadOnlyIterator readOnlyIterator();

    public abstract ImmutableListBase createAsList();

    /** True when it is a view of a larger structure. */
    public abstract boolean isPartialView();

    public ImmutableListBase asList() {
        if (list == null) {
            list = createAsList();
        }
        return list;
    }

    public int copyIntoArray(int offset, Object[] target) {
        for (Object item : this) {
            target[offset++] = item;
        }
        return offset;
    }

    @Override
    public Iterator iterator() {
        return readOnlyIterator();
    }
}
