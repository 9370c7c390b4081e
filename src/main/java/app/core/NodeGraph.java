/*
 * Graph interface extending GraphBase without adding members, carrying two marker annotations.
 */
package app.core;

@ApiMarker
@TypeMarker
public interface NodeGraph<N> extends GraphBase<N> {
}
