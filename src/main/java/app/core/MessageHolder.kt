/*
 * Declares a contract for types that expose a read-only Message.
 */
package app.core

interface MessageHolder {
    val message: Message

}
