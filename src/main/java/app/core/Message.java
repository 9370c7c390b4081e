package app.core;

/** An in-app message of the notification SDK. */
public interface Message {
}
