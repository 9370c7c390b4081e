package app.core;

/** The context a coroutine runs in: its parts, each stored under its key. */
public interface ExecutionContext {
    /** The part stored under key, or null. */
    Element get(Object key);

    /** This context with other's parts added; a part of other replaces one under the same key. */
    ExecutionContext plus(ExecutionContext other);

    /** One part of a context, such as its dispatcher. */
    interface Element extends ExecutionContext {
        /** The key this part is stored under. */
        Object getKey();

        @Override
        default Element get(Object key) {
            return getKey().equals(key) ? this : null;
        }

        @Override
        default ExecutionContext plus(ExecutionContext other) {
            return CombinedContext.of(this, other);
        }
    }
}
