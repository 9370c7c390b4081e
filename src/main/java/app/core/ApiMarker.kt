/*
 * Declares a runtime-visible annotation for classes and annotation classes, which also carries
 * itself.
 */
package app.core

import java.lang.annotation.Documented

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.CLASS)
@Documented
@MetaMarker
@ApiMarker
annotation class ApiMarker
