/*
 * Callback contract that receives a single integer for each event.
 */
package app.core;

public abstract interface EventListener3 {
    abstract void onEvent(int it);
}
