package app.core;

/** How a notification or in-app message led to a session. */
public enum AttributionType {
    DIRECT, INDIRECT, UNATTRIBUTED, DISABLED
}
