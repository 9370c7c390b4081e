package app.core;

/** A purchase reported with a user event. */
public final class Purchase {
}
