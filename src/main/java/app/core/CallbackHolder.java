package app.core;

/**
 * Outer interface with no members that only scopes the nested Callback interface.
 */
public interface CallbackHolder {

    interface Callback {
    }
}
