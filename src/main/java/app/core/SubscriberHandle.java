package app.core;

/** A subscriber to session changes. */
public interface SubscriberHandle {
}
