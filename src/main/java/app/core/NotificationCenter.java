package app.core;

/** The notification SDK's handling of received notifications. */
public interface NotificationCenter {
    /** A received notification on its way to being shown. */
    interface Notification2 {
    }
}
