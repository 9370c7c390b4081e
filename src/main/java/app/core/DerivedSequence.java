package app.core;

import java.util.Iterator;

/**
 * A sequence made from another: the source's values mapped by a function, the source without the
 * values a ProxyInvoker test holds for (mapSequence's null test), or values generated from a seed
 * by a next function until it gives null.
 */
public final class DerivedSequence implements Sequence {
    static final int MAP = 0;
    static final int DROP = 1;
    static final int GENERATE = 2;

    final int mode;
    final Sequence source;
    final ValueProvider seed;
    final ValueFunction function;

    public DerivedSequence(Sequence source, ValueFunction transform) {
        this(MAP, source, null, transform);
    }

    public DerivedSequence(Sequence source, ProxyInvoker dropTest) {
        this(DROP, source, null, dropTest);
    }

    public DerivedSequence(ValueProvider seed, ValueFunction nextFunction) {
        this(GENERATE, null, seed, nextFunction);
    }

    private DerivedSequence(int mode, Sequence source, ValueProvider seed, ValueFunction function) {
        this.mode = mode;
        this.source = source;
        this.seed = seed;
        this.function = function;
    }

    @Override
    public Iterator iterator() {
        return new DerivedSequenceIterator(this);
    }
}
