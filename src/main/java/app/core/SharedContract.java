/*
 * Interface that adds no members and only extends DataSource2.
 */
package app.core;

public interface SharedContract extends DataSource2 {}
