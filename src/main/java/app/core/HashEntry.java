package app.core;

/** An entry of a hash table segment, linked to the next entry of its bucket. */
public interface HashEntry<K, V, E extends HashEntry<K, V, E>> {
}
