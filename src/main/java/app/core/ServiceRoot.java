package app.core;

/** The measurement service's root: its clock and its diagnostics log. */
public final class ServiceRoot {
    public final Clock clock;
    public final DiagnosticLog logger;
    // The measurement client this service serves.
    public ScionState scion;

    public ServiceRoot(Clock clock, DiagnosticLog logger) {
        this.clock = clock;
        this.logger = logger;
    }

    /** A part must be set up before it is used. */
    public static void ensureInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
