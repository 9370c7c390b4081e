package app.core;

/** Marks an interface type. */
public @interface InterfaceAnnotation {
}
