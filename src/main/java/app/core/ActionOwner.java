package app.core;

/** The availability helper that owns a notification clean-up (library leftover). */
public final class ActionOwner {
}
