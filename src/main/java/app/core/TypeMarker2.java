/*
 * Package-private interface with no members, carrying ElementMarker and ContractMarker.
 */
package app.core;

@ElementMarker
@ContractMarker
interface TypeMarker2 {
}
