package app.core;

/** A lock that a coroutine waits for without blocking its thread. */
public interface MutexHandle {
}
