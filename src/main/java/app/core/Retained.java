/*
 * Declares a member-less annotation; without @Retention it keeps class-file retention.
 */
package app.core;

public @interface Retained {
}
