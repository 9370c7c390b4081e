package app.core;

/**
 * Adds no members, so only its type marks it as a ServiceComponent.
 */
public final class ServiceMarker implements ServiceComponent {
}
