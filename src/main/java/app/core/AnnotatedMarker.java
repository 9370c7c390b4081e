/*
 * Package-private marker interface with no members, tagged with KeepAnnotation.
 */
package app.core;

@KeepAnnotation
interface AnnotatedMarker {
}
