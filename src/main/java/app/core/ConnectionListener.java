package app.core;

/** Listens for a service client connecting. */
public interface ConnectionListener {
}
