/*
 * Declares a generic DataFlow interface that extends DataStream and carries StreamMarker.
 */
package app.core

@StreamMarker
interface DataFlow<T> : DataStream
