package app.core;

import java.util.Map;

/**
 * Session, time (seconds) and custom keys of one crash-report event.
 */
public final class EventMetadata {
    public final String sessionId;
    public final long timestamp;
    public final Map additionalKeys;

    public EventMetadata(String sessionId, long timestamp, Map additionalKeys) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.additionalKeys = additionalKeys;
    }
}
