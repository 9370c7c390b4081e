package app.core;

import java.util.List;

/** The events that the transport dropped for one log source, as its metrics report them. */
public final class LogEventData {
    public final String source;
    public final List eventDropped;

    public LogEventData(String source, List eventDropped) {
        this.source = source;
        this.eventDropped = eventDropped;
    }
}
