package app.core;

public final class EmitFunction extends FunctionRefBase implements ThreeArgFunction, FunctionMarker {
    /**
     * Arity 3: the collector, the value and the continuation.
     */
    public static final EmitFunction INSTANCE = new EmitFunction(3, ValueCollector.class, "emit",
            "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

    public EmitFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object collector, Object value, Object continuation) {
        return ((ValueCollector) collector).emit(value, (ContinuationRef) continuation);
    }
}
