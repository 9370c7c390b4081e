package app.core;

/** A measurement setting (library leftover): its name and value. */
public final class ConfigKey {
    public final String name;
    private final Object value;

    public ConfigKey(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** The value; the same for every package here. */
    public Object get(Object packageName) {
        return value;
    }
}
