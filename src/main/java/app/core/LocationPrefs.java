/*
 * Stores and reads the time of the last location fix as a long in a preference store, under one
 * fixed group and key.
 */
package app.core;

import org.jetbrains.annotations.NotNull;

public final class LocationPrefs implements LocationPreferenceService {

    @NotNull
    private final PreferenceStore _prefs;

    public LocationPrefs(@NotNull PreferenceStore _prefs) {
        KotlinChecks.checkParameterNotNull(_prefs, "_prefs");
        this._prefs = _prefs;
    }

    @Override
    public long getLastLocationTime() {
        // Falls back to -600000 when no time has been saved, and the boxed result is checked for
        // null before unboxing.
        Long lastTime = this._prefs.getLong("OneSignal", "OS_LAST_LOCATION_TIME", -600000L);
        KotlinChecks.checkNotNull(lastTime);
        return lastTime;
    }

    @Override
    public void setLastLocationTime(long value) {
        this._prefs.saveLong("OneSignal", "OS_LAST_LOCATION_TIME", value);
    }
}
