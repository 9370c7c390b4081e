/*
 * Contract for an object that does its work when dispatch is called.
 */
package app.core;

public interface Dispatchable {
	public abstract void dispatch();
}
