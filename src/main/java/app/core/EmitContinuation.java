/*
 * Holds the suspended state of an emit call on a FlowCollector, so that resuming re-enters emit
 * with this same continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitContinuation extends ContinuationImpl {
   public FlowCollector savedEmitter;
   public Object result;
   public int label;
   public final FlowCollector owner;

   public EmitContinuation(FlowCollector owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this as a resumption for the re-entered emit, while the lower bits keep
      // the state index.
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }
}
