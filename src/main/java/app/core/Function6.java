/*
 * Interface with six type parameters and no methods; it only carries types.
 */
package app.core;

public interface Function6<V1, V2, V3, V4, V5, U> {
}
