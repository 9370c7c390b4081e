package app.core;

/** Holds a measurement service connector (library leftover). */
public final class ConnectorHolder {
    public ServiceConnector connector;
}
