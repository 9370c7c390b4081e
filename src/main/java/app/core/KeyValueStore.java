package app.core;

@ApiMarker
@TypeMarker7
@VisibleAnnotation
public interface KeyValueStore<K, V> {
}
