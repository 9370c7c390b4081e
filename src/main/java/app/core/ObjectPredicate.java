package app.core;

/** A test on one value. */
public interface ObjectPredicate {
    boolean apply(Object value);
}
