/*
 * Single-method callback interface; implementers put their handling in onEnd.
 */
package com.wellalin.online.core

interface TypewriterAnimationListener {
    fun onEnd()
}
