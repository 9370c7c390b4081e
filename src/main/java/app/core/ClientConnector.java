package app.core;

/** Connects an API client and reports results to its callbacks (library leftover). */
public final class ClientConnector {
    public Callbacks callbacks;

    public interface Callbacks {
        void onResult(ResultHolder result);
    }
}
