/*
 * Extends Listener without adding members, giving implementers a separate type.
 */
package app.core

interface SessionListener : Listener {
}
