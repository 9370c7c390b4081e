package app.core;

/** The build id of a native library, for crash reports. */
public abstract class BuildIdMapping {
}
