package app.core

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await

/** Waits for a Play services task without blocking. */
object TaskAwait {
    /** The task's result; its exception is thrown. */
    @JvmStatic
    suspend fun await(task: Task<*>): Any? = task.await()
}
