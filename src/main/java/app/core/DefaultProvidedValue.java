package app.core;

/** The value a provider gives when nothing else was provided. */
public final class DefaultProvidedValue implements ProvidedValue {
}
