/*
 * Reports whether a task is active, stops it, and attaches a TaskHandle target.
 */
package app.core

interface TaskController {
    fun isActive(): Boolean
    fun stop()
    fun attach(target: TaskHandle)
}
