/*
 * Map subtype that adds no methods, tagged with MapTypeMarker and CollectionMarker.
 */
package app.core;

import java.util.Map;

@MapTypeMarker
@CollectionMarker
public interface KeyValueMap<K, V> extends Map<K, V> {
}
