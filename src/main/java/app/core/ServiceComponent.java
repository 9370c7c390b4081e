package app.core;

/** A part of the services' component graph. */
public interface ServiceComponent {
}
