package app.core;

/** A value that a component provider gives. */
public interface ProvidedValue {
}
