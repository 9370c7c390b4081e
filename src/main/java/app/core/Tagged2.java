/*
 * Package-private empty interface carrying the InterfaceMarker annotation.
 */
package app.core;

@InterfaceMarker
interface Tagged2 {
}
