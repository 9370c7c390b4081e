package app.core;

/** A push notification as the notification SDK received it. */
public interface Notification {
}
