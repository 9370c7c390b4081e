/*
 * Adapts a SuspendAction into a two-argument suspend lambda: invoke builds a fresh instance
 * through create holding the request, then invokeSuspend calls action.perform and uses label to
 * finish after a suspension.
 */
package app.core

class SuspendCollector(
    val action: SuspendAction,
    completion: Completion<*>?
) : SuspendLambda(2, completion), ServerConfig {
    // 0 = not started, 1 = resumed after the action suspended
    var label:Int = 0
    var value:Any? = null
    override fun create(value: Any?, completion: Completion<*>?): Completion<*> {
        val x = SuspendCollector(action,completion)
        x.value = value
        return x
    }
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call gets its own instance, so value and label are not shared between invocations.
        return (create(p1 as Request2?,p2 as Completion<*>?) as SuspendCollector).invokeSuspend(Unit)
    }
    override fun invokeSuspend(resume: Any?): Any? {
        val suspend = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when(label){
            0 -> {
                AudioSource.throwOnFailure(resume)
                val x = value as Request2?
                label = 1
                // label is set to 1 before the call so a later resume takes the second branch and
                // returns Unit.
                if(action.perform(x,this@SuspendCollector) == suspend) {
                    return suspend
                }
            }
            1 -> {
                AudioSource.throwOnFailure(resume)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
