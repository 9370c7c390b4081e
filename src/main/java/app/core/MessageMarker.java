/*
 * Marker interface that adds no members to DataSource2.
 */
package app.core;

public interface MessageMarker extends DataSource2 {
}
