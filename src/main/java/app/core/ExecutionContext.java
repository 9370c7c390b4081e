package app.core;

/** The context a coroutine runs in. */
public interface ExecutionContext {
}
