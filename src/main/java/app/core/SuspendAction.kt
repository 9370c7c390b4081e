package app.core

/** The suspending work that a SuspendCollector runs on each request it is invoked with. */
interface SuspendAction {
    fun perform(request: Request2?, completion: Completion<*>): Any?
}
