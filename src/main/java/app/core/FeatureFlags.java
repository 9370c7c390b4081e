package app.core;

/** The phenotype feature flags. */
public interface FeatureFlags {
}
