package app.core

import android.os.SystemClock

/** A source of the time in ms. */
interface Clock {
    fun getCurrentTimeMillis(): Long
}

/** Kind 1: the wall clock; any other kind: the time since boot, which never jumps. */
fun Clock(kind: Int): Clock = object : Clock {
    override fun getCurrentTimeMillis(): Long = if (kind == 1) System.currentTimeMillis() else SystemClock.elapsedRealtime()
}
