/*
 * Package-private generic marker interface with no members, linking key, value, entry and segment
 * types.
 */
package app.core;

interface CacheSegment<K, V, E extends HashEntry<K, V, E>, S> {}
