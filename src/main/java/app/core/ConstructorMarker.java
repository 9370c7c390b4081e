package app.core;

/** Marks the constructor that fills in default arguments from a mask. */
public final class ConstructorMarker {
}
