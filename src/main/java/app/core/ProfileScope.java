/*
 * Marker interface that adds no members to DataSource2 and only gives it a distinct type.
 */
package app.core;

public interface ProfileScope extends DataSource2
{
}
