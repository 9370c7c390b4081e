package app.core;

/** SettingsMessage's settings field; unset, the field reads as this default instance. */
public final class SettingsData {
    private static final SettingsData DEFAULT_INSTANCE = new SettingsData();

    public static SettingsData defaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
