package app.core;

import java.util.AbstractList;

/** A list that can be changed until {@link #makeImmutable()} is called. */
public abstract class MutableListBase extends AbstractList implements ModifiableList {
    private boolean modifiable = true;

    @Override
    public final void makeImmutable() {
        modifiable = false;
    }

    @Override
    public final boolean isModifiable() {
        return modifiable;
    }
}
