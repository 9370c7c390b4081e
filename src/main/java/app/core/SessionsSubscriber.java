package app.core;

/** The crash reporter's subscriber to session changes. */
public final class SessionsSubscriber implements SubscriberHandle {
}
