package app.core;

/** A source contract. */
public interface SourceContract {
}
