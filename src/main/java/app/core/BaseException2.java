/*
 * Abstract checked exception base with no members of its own; subclasses carry any detail.
 */
package app.core;

public abstract class BaseException2 extends Exception {
}
