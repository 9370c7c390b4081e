/*
 * Annotation that applies to classes only and is kept at runtime, so reflection can read it.
 */
package app.core

@ApiMarker
@MarkerTag
@StableMarker
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@CacheMarker
annotation class RuntimeTypeTag
