package app.core;

/** Base of a future whose listeners are swapped in by compare-and-set ({@link CasHelper}). */
public abstract class FutureBase {
}
