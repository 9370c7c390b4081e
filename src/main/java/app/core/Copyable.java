/*
 * Joins Cloneable and MessageOrBuilder in one type without adding members.
 */
package app.core;

public interface Copyable extends Cloneable, MessageOrBuilder {}
