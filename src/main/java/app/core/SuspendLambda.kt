package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A suspending lambda of [arity] arguments run as its own continuation: [create] makes a fresh
 * instance for one call, each resume runs [invokeSuspend] with the value (or the [Failure]) it was
 * resumed with, and a result that isn't a suspension completes the caller's continuation.
 */
abstract class SuspendLambda(val arity: Int, private val completion: Completion<*>?) : Completion<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun create(value: Any?, completion: Completion<*>?): Completion<*>

    abstract fun invokeSuspend(resume: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.exceptionOrNull()?.let { AudioSource.wrapFailure(it) } ?: result.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        @Suppress("UNCHECKED_CAST")
        (completion as Completion<Any?>?)?.resumeWith(outcome)
    }
}
