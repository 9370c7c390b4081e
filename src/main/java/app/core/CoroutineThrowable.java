package app.core;

/** An exception of the coroutines library. */
public interface CoroutineThrowable {
}
