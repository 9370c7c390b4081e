package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** Helpers of data streams. */
object DataStreams {
    /** Waits for the first value of [stream]. */
    suspend fun <T> awaitValue(stream: Flow<T>): T = stream.first()
}
