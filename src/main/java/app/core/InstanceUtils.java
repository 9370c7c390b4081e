package app.core;

/**
 * A transport's destination (backend name) with the priority its events are sent at.
 */
public final class InstanceUtils {
    public final String backendName;
    public final Priority priority;

    public InstanceUtils(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public InstanceUtils withPriority(Priority priority) {
        return new InstanceUtils(backendName, priority);
    }
}
