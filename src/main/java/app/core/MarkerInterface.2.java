package app.core;

/**
 * Has no members and serves only as a type that carries InterfaceAnnotation.
 */
@InterfaceAnnotation
public interface MarkerInterface {
}
