/*
 * Empty package-private interface marked with KeepAnnotation; it declares no members.
 */
package app.core;

@KeepAnnotation
interface Marker4 {
}
