package app.core;

public final class EmitContinuation extends ContinuationFrame {
   public FlowEmitter savedEmitter;
   public Object result;
   public int label;
   public final FlowEmitter owner;

   public EmitContinuation(FlowEmitter owner, ContinuationHandle completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }
}
