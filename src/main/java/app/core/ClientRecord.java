package app.core;

/** The client that a result was given to. */
public interface ClientRecord {
}
