/*
 * Gathers the measurement service's parts as fields, with static checks that throw
 * IllegalStateException when a part is null.
 */
package app.core;

import android.content.Context;

/** The measurement service's state (library leftover) as ActionRunnable's branches read it. */
public final class TriggerStore {
    public Context context;
    public TimeSource clock = new TimeSource();
    public UploadLogger logger = new UploadLogger();
    public TaskQueue taskQueue;
    public SettingsStore settingsStore;
    public UploadSession session;
    public ViewStore viewStore;
    public SettingsHelper settingsHelper;
    public DelayedTask batchUploader;
    private ServiceConnector serviceConnector;

    public static void verifyNotNull(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /**
     * This check is the same null check as verifyNotNull.
     */
    public static void verifyReady(Object part) {
        verifyNotNull(part);
    }

    /**
     * Besides the null check, it has the part run its own initialization check.
     */
    public static void verifyInitialized(UploadComponent part) {
        verifyNotNull(part);
        part.checkInitialized();
    }

    public static void verifyCreated(Object part) {
        verifyNotNull(part);
    }

    /**
     * When the connector is unset, this throws "Component not created" instead of returning null.
     */
    public ServiceConnector serviceConnector() {
        verifyNotNull(serviceConnector);
        return serviceConnector;
    }
}
