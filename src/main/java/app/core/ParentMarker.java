/*
 * Adds no members to DataSource2, giving it a separate named subtype.
 */
package app.core;

public interface ParentMarker extends DataSource2 {}
