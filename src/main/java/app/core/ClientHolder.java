package app.core;

/** A connecting API client (library leftover). */
public final class ClientHolder {
    public Logger logger;
    public boolean proceeded;

    public void proceed() {
        proceeded = true;
    }
}
