package app.core;

/** The session settings used when none are stored (or the stored ones can't be read): none set. */
public final class SessionConfigsDefaults {
    public static final SessionConfigsDefaults DEFAULT = new SessionConfigsDefaults();

    private SessionConfigsDefaults() {
    }
}
