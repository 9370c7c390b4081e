/*
 * Fixed measurement settings, each a name with a built-in default that ConfigKey.get returns
 * whatever package is asked for.
 */
package app.core;

/** The measurement settings ActionRunnable reads (library leftover). */
public final class ConfigKeys {
    public static final ConfigKey TRIGGER_URI_MAX_AGE = new ConfigKey("measurement.trigger_uri_max_age", 86400000L);
    /**
     * Batch upload is off by default.
     */
    public static final ConfigKey SGTM_BATCH_UPLOAD = new ConfigKey("measurement.sgtm.batch_upload", false);
    public static final ConfigKey SGTM_UPLOAD_LATENCY = new ConfigKey("measurement.sgtm.upload_latency", 1000L);
    public static final ConfigKey DEFAULT_UPLOAD_LATENCY = new ConfigKey("measurement.upload.default_latency", 60000L);
}
