/*
 * Reads and writes the set of unattributed unique outcome events under one fixed key in the
 * "OneSignal" preference file, through the PreferenceStore passed in.
 */
package app.core;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutcomePrefsStore implements OutcomeEventsPreferences {
    @NotNull
    private final PreferenceStore preferences;

    public OutcomePrefsStore(@NotNull PreferenceStore preferenceStore) {
        KotlinChecks.checkNotNullParameter(preferenceStore, "preferences");
        this.preferences = preferenceStore;
    }

    @Override
    @Nullable
    public Set<String> getUnattributedUniqueOutcomeEventsSentByChannel() {
        // Null is passed as the default for when the key holds no set.
        return this.preferences.getStringSet("OneSignal", "PREFS_OS_UNATTRIBUTED_UNIQUE_OUTCOME_EVENTS_SENT", null);
    }

    @Override
    public void setUnattributedUniqueOutcomeEventsSentByChannel(@Nullable Set<String> set) {
        this.preferences.saveStringSet("OneSignal", "PREFS_OS_UNATTRIBUTED_UNIQUE_OUTCOME_EVENTS_SENT", set);
    }
}
