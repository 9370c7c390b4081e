package app.core;

/** Marks an interface. */
public @interface InterfaceMarker {
}
