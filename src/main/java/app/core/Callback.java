/*
 * Callback interface with one method, onEvent, that takes no arguments and returns nothing.
 */
package app.core;

public interface Callback {
    void onEvent();
}
