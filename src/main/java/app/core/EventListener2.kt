/*
 * Defines a single callback through which implementers receive an Event.
 */
package app.core

interface EventListener2 {
    fun onEvent(event: Event)
}
