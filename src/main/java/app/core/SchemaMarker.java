/*
 * Interface adding no members to SchemaBase.
 */
package app.core;

public interface SchemaMarker extends SchemaBase {
}
