package app.core;

/** What a session is attributed to. */
public enum AttributionChannel {
    IAM, NOTIFICATION
}
