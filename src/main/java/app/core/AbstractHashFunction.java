/*
 * Empty abstract base for DigestFunction implementations; Sha256HashFunction extends it and holds
 * all the state.
 */
package app.core;

public abstract class AbstractHashFunction implements DigestFunction {
}
