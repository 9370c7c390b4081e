package app.core;

/** A feature with its bit and whether it is on by default. */
public interface FeatureFlag {
    boolean enabledByDefault();

    int getMask();
}
