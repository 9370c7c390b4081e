package app.core;

/** The values of a pushed notification. */
public interface NotificationData {
}
