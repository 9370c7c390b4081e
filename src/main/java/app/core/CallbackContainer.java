/*
 * Public API interface whose only member is an empty nested Callback interface.
 */
package app.core;

@PublicApiMarker
public interface CallbackContainer {

    interface Callback {
    }
}
