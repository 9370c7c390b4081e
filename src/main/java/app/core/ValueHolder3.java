/*
 * Generic interface over V with no members, usable only as a type tag.
 */
package app.core;

public interface ValueHolder3<V> {
}
