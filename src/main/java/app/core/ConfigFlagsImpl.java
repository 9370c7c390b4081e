package app.core;

/** {@link ConfigFlags} as built in: no flag is set. */
public final class ConfigFlagsImpl implements ConfigFlags {
}
