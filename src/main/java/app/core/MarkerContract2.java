/*
 * Extends DataSource2 and adds no members, serving only as a named subtype.
 */
package app.core;

public interface MarkerContract2 extends DataSource2 {}
