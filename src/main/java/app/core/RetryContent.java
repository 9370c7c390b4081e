package app.core;

/** The content of an in-app message, when the fetch gave one. */
public interface RetryContent {
}
