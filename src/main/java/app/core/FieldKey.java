package app.core;

import java.util.Collections;
import java.util.Map;

/** The name of an encoded field, with its properties (such as its proto tag), keyed by their annotation type. */
public final class FieldKey {
    public final String name;
    public final Map properties;

    public FieldKey(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldKey of(String name) {
        return new FieldKey(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldKey && name.equals(((FieldKey) other).name)
                && properties.equals(((FieldKey) other).properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldKey{name=" + name + ", properties=" + properties + "}";
    }
}
