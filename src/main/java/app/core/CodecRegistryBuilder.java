package app.core;

import java.util.HashMap;
import java.util.Map;

/** Collects the encoder of each type, for the data encoder built from it. */
public final class CodecRegistryBuilder {
    public final Map<Class<?>, ObjectEncoder> encoders = new HashMap<>();

    public CodecRegistryBuilder register(Class<?> type, ObjectEncoder encoder) {
        encoders.put(type, encoder);
        return this;
    }
}
