package app.core;

/** A callback of the measurement service connector (library leftover); kind 0 reports a connection. */
public final class ConnectorCallback implements Runnable {
    public final ServiceConnector connector;
    public final int kind;

    public ConnectorCallback(ServiceConnector connector, int kind) {
        this.connector = connector;
        this.kind = kind;
    }

    @Override
    public void run() {
        connector.checkInitialized();
    }
}
