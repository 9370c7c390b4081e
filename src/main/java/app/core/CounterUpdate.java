package app.core;

import java.util.function.LongUnaryOperator;

/**
 * Replaces the security counter with the latest native integrity result.
 */
public final class CounterUpdate implements LongUnaryOperator {
    public final long value;
    public final int kind;

    public CounterUpdate(long value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public long applyAsLong(long previous) {
        return value;
    }
}
