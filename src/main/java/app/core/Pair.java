/*
 * Generic interface with two type parameters and no methods, used only as a type.
 */
package app.core;

public interface Pair<A, B> {}
