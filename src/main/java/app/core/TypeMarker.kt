/*
 * Declares a runtime-retained class annotation that carries ApiMarker and TypeMarker5.
 */
package app.core

@ApiMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@TypeMarker5
annotation class TypeMarker {
}
