package app.core;

/** Runs when a continuation is cancelled. */
public interface CancellationHandler {
    void invoke(Throwable cause);
}
