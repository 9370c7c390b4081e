package app.core;

/** The companion of Time. */
public final class TimeCompanion {
}
