package app.core;

/** A collection that keeps its primitive values unboxed. */
public interface UnboxedCollection {
}
