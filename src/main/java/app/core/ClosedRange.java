package app.core;

/** A range of values from its start to its end, both included. */
public interface ClosedRange {
    Comparable getStart();

    Comparable getEndInclusive();

    boolean isEmpty();
}
