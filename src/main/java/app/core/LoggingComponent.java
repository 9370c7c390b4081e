package app.core;

/** The measurement part that logs the service's diagnostics. */
public final class LoggingComponent extends ScionComponent {
}
