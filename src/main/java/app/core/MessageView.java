package app.core;

/** A read view of a message or of its builder. */
public interface MessageView {
}
