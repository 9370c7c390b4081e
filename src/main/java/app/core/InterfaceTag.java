package app.core;

/** Marks an interface. */
public @interface InterfaceTag {
}
