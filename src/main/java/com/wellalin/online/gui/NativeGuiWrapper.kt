/*
 * Gives a wrapped GUI a single destroy call through one common type.
 */
package com.wellalin.online.gui

interface NativeGuiWrapper {
    fun destroy()
}
