/*
 * Extends Supplier with an invoke call whose result may be null.
 */
package app.core

interface Invocable<out R> : Supplier<R> {
    fun invoke(): R?
}
