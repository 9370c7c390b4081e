package app.core;

/** Marks its implementors. */
public interface MarkerInterface44 {
}
