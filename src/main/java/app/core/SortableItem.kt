/*
 * Declares an empty interface whose type parameter must be Comparable to itself.
 */
package app.core

@CacheMarker
@ElementMarker
interface SortableItem<T : Comparable<T>> {
}
