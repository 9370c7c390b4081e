/*
 * Marker annotation stored in class files but not visible to reflection at runtime.
 */
package app.core

@MarkerTag
@StableMarker
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@CacheMarker
@TypeMarker5
annotation class ClassTag
