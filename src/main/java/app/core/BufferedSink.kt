/*
 * Declares a byte sink that takes counted writes from a DataBuffer, with flush, close and a
 * timeout.
 */
package app.core

import java.io.Closeable
import java.io.Flushable

interface BufferedSink : Closeable, Flushable {
    fun write(source: DataBuffer, byteCount: Long)
    override fun flush()
    override fun close()
    fun timeout(): IoTimeout
}
