package app.core;

/** A char matcher that trims the parts of a split. */
public abstract class CharFilter extends CharPredicate {
}
