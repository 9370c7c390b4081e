package app.core;

/** The job of a coroutine: its lifecycle, which a cancellation names. */
public interface JobHandle {
}
