/*
 * Empty interface with no methods that serves only as a type marker.
 */
package app.core;

public interface TagInterface {
}
