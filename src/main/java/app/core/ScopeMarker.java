/*
 * Package-private, memberless marker interface tagged with MarkerAnnotation.
 */
package app.core;

@MarkerAnnotation
interface ScopeMarker {
}
