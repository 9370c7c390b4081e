package app.core;

/** Something that is told, with an owner or value, that a piece of work is done. */
public interface CompletionSignal {
    void complete(Object value);
}
