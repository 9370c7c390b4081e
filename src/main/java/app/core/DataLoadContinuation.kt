/*
 * Adds a suspending DataSource extension that passes dataStore.data to DataStreams.awaitValue and
 * returns the result, which may be null.
 */
package app.core

suspend fun DataSource.loadData(): Any? {
    val key = dataStore.data
    return DataStreams.awaitValue(key)
}
