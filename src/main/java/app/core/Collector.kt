package app.core

/** Takes the values a data stream emits. */
interface Collector {
    suspend fun emit(value: Any?)
}
