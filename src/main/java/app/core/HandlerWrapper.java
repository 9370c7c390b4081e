package app.core;

/** A function of the cause as a cancellation handler. */
public final class HandlerWrapper implements CancellationHandler {
    public final ValueFunction function;
    public final int kind;

    public HandlerWrapper(ValueFunction function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void invoke(Throwable cause) {
        function.invoke(cause);
    }
}
