/*
 * Abstract random-access list of unboxed long values; subclasses supply appending and capacity
 * reservation.
 */
package app.core;

import java.util.RandomAccess;

public abstract class LongListBase extends MutableListBase implements LongListContract, RandomAccess, UnboxedCollection {
    public abstract void addLong(long value);

    public abstract void ensureCapacity(int capacity);
}
