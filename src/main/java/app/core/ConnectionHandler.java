package app.core;

/** Holds the ConnectorHolder a connection callback belongs to (library leftover). */
public final class ConnectionHandler {
    public Object holder;
}
