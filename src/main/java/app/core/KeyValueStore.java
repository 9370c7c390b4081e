/*
 * Generic store contract whose only operation, put, associates a value with a key.
 */
package app.core;

@ApiMarker
@TypeMarker7
@VisibleAnnotation
public interface KeyValueStore<K, V> {
    void put(K key, V value);
}
