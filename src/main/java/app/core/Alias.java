/*
 * Marker interface adding no members of its own to DataSource2.
 */
package app.core;

public interface Alias extends DataSource2 {
}
