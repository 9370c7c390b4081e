package app.core

/** A coroutine's continuation under the name its callers use: Kotlin's own Continuation. */
typealias Completion<T> = kotlin.coroutines.Continuation<T>
