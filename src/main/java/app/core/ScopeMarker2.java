/*
 * Package-private interface with no members, usable only as a type marker.
 */
package app.core;

interface ScopeMarker2 {
}//ScopeMarker2
