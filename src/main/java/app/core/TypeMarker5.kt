/*
 * Declares a meta-annotation for annotation classes, stored in compiled output but invisible to
 * reflection.
 */
package app.core

@ApiMarker
@StableMarker
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@CacheMarker
annotation class TypeMarker5
