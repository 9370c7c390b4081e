package app.core;

import java.util.Set;

/** Keeps the unattributed unique outcome events already sent. */
public interface OutcomeEventsPreferences {
    Set<String> getUnattributedUniqueOutcomeEventsSentByChannel();

    void setUnattributedUniqueOutcomeEventsSentByChannel(Set<String> events);
}
