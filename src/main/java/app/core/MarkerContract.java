/*
 * Package-private interface that declares no methods.
 */
package app.core;

interface MarkerContract {
}
