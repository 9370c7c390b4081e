/*
 * Marker subtype of KeyValueMap that adds no members, only its two annotations.
 */
package app.core;

@RetainedAnnotation
@VisibleAnnotation
public interface KeyValueMap2<K, V> extends KeyValueMap<K, V> {

}
