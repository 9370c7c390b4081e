/*
 * Interface with no members that carries InterfaceAnnotation and serves only as a type tag.
 */
package app.core;

@InterfaceAnnotation
public interface MarkerInterface {
}
