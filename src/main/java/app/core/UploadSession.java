/*
 * Holds session fields and reads per-package config values through ConfigKey.get.
 */
package app.core;

/** Measurement session settings (library leftover) as ActionRunnable reads them. */
public final class UploadSession {
    public TaskRunner taskRunner;
    public Object configValue;
    private boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public boolean isFlagEnabled(String packageName, ConfigKey key) {
        // Only Boolean.TRUE counts, so null or any other value reads as false.
        return Boolean.TRUE.equals(key.get(packageName));
    }

    public long getLong(String packageName, ConfigKey key) {
        // Unboxes directly, so a null value throws NullPointerException and a non-Long value
        // throws ClassCastException.
        return ((Long) key.get(packageName)).longValue();
    }
}
