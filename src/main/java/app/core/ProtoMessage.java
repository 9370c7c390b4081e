package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A generated lite message. {@link #dynamicMethod(int)} answers the generic operations by code (see
 * the subclasses); each message type registers its default instance when its class loads.
 */
public abstract class ProtoMessage {
    private static final Map<Class<?>, ProtoMessage> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    public abstract Object dynamicMethod(int method);

    /** A new builder of this message type (operation 5). */
    public final Object createBuilder() {
        return dynamicMethod(5);
    }

    public static void registerDefaultInstance(Class<?> type, ProtoMessage instance) {
        DEFAULT_INSTANCES.put(type, instance);
    }
}
