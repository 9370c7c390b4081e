package app.core;

/** Marks a Kotlin type that stands for a Java collection or iterator type (read-only on the Kotlin side). */
public interface MappedMarker {
}
