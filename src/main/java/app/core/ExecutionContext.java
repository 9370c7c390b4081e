package app.core;

/** The context a coroutine runs in. */
public interface ExecutionContext {
    /** One part of a context, such as its dispatcher. */
    interface Element extends ExecutionContext {
    }
}
