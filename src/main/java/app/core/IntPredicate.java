/*
 * Single abstract method taking a primitive int, usable as a lambda target without boxing.
 */
package app.core;

public interface IntPredicate {
    boolean test(int value);
}
