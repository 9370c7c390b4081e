/*
 * Package-private empty interface, usable only as a type tag within this package.
 */
package app.core;

interface Marker2 {
}
