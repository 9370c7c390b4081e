package app.core;

/** Ints from start to endInclusive, taken step by step. */
public abstract class AbstractIntRange {
    public final int start;
    public final int endInclusive;
    public final int step;

    protected AbstractIntRange(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.start = start;
        this.endInclusive = endInclusive;
        this.step = step;
    }
}
