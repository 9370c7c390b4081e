/*
 * Generic interface over Z and R that declares no methods.
 */
package app.core;

public interface Transformer<Z, R> {
}
