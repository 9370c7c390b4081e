/*
 * Abstract base type with no members of its own that implements MessageContract.Builder.
 */
package app.core;

public abstract class AbstractCallbackBase implements MessageContract.Builder {
}
