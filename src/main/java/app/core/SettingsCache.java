package app.core;

/** Reads settings cached on disk. */
public interface SettingsCache {
}
