package app.core;

/** The measurement service's flags and their defaults. */
public final class FlagDefinitions {
    /** How long after recorded engagement the next record is due, in ms. */
    public static final Flag ENGAGEMENT_DELAY = new Flag(3600000L);

    private FlagDefinitions() {
    }

    public static final class Flag {
        public final Object defaultValue;

        Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The given value, or the default when there is none. */
        public Object get(Object value) {
            return value != null ? value : defaultValue;
        }
    }
}
