package app.core;

/** An event that an {@link EventListener2} hears. */
public interface Event {
}
