/*
 * Generic interface with six type parameters and no methods.
 */
package app.core;

public interface TypedCallback<V1, V2, V3, V4, V5, U> {

}
