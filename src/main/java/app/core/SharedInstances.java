/*
 * Holds one shared Sha256HashFunction instance, created when the class loads.
 */
package app.core;

public abstract class SharedInstances {

    public static final Sha256HashFunction SHA256 = new Sha256HashFunction();
}
