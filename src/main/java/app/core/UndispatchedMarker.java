package app.core;

/** Marks a context whose coroutine was started undispatched; it is its own key. */
public final class UndispatchedMarker implements ExecutionContext.Element {
    public static final UndispatchedMarker INSTANCE = new UndispatchedMarker();

    private UndispatchedMarker() {
    }

    @Override
    public Object getKey() {
        return this;
    }
}
