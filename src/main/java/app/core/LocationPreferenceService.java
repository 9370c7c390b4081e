package app.core;

/** Keeps when the device's location was last taken. */
public interface LocationPreferenceService {
    long getLastLocationTime();

    void setLastLocationTime(long time);
}
