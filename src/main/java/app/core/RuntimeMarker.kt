/*
 * Declares a member-less marker annotation that stays readable through reflection at runtime.
 */
package app.core

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMarker
