package app.core

/** A stream of data: it hands its values to a collector. */
interface DataStream {
    suspend fun collect(collector: Collector)
}
