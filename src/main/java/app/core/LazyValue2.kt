/*
 * Exposes a value together with a flag telling whether it has been initialized yet.
 */
package app.core

interface LazyValue2<out T> {
    val value: T
    val isInitialized: Boolean
}
