/*
 * Contract that reports an object's ready state, a priority and whether it is ready.
 */
package app.core;

abstract interface Readiness {
    abstract ReadyState getState();
    
    public abstract int getPriority();

    public abstract boolean isReady();
}
