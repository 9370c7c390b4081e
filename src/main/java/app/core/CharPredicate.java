/*
 * Adapts a char test to ObjectPredicate; apply casts and unboxes, so non-Character or null
 * arguments throw.
 */
package app.core;

public abstract class CharPredicate implements ObjectPredicate {
    public abstract boolean matches(char c);

    @Override
    public final boolean apply(Object c) {
        return matches((Character) c);
    }
}
