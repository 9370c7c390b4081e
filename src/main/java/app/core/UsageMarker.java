package app.core;

/** Marks a type whose use is restricted to its library. */
public @interface UsageMarker {
}
