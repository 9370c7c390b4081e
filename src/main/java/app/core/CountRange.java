/*
 * Wraps a source sequence with a count that the constructor requires to be zero or more; iteration
 * goes through CountIterator, and skip adds its argument to the count, so repeated skips build one
 * wrapper rather than a chain.
 */
package app.core;

import java.util.Iterator;

public final class CountRange implements Sequence, RepeatableSource {
    public final Sequence source;
    public final int count;

    @Override
    public final Iterator iterator() {
        return new CountIterator(this);
    }

    @Override
    public final Sequence skip(int n) {
        // Example: count 5 and skip(3) give CountRange(source, 8); if the sum overflows to a
        // negative int, this wrapper is nested with n instead.
        int newCount = this.count + n;
        return newCount < 0 ? new CountRange(this, n) : new CountRange(this.source, newCount);
    }

    public CountRange( Sequence source, int count) {
        this.source = source;
        this.count = count;
        boolean nonNegative = this.count >= 0;
        if (!nonNegative) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + this.count + '.').toString());
        }
    }
}
