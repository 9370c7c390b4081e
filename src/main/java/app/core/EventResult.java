package app.core;

/** What the app decided for a notification event (shown or not). */
public interface EventResult {
}
