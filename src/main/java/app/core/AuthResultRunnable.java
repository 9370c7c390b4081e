package app.core;

/**
 * Hands a session-refresh result (1 OK, 2 rejected, 3 transient) to its listener on the main thread.
 */
public final class AuthResultRunnable implements Runnable {
    public final EventListener3 listener;
    public final int result;
    public final int kind;

    public AuthResultRunnable(EventListener3 listener, int result, int kind) {
        this.listener = listener;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onEvent(result);
    }
}
