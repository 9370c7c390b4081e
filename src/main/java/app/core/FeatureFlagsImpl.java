package app.core;

/** {@link FeatureFlags} as built in: no flag is set. */
public final class FeatureFlagsImpl implements FeatureFlags {
}
