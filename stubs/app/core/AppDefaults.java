/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here.
 */
package app.core;

public final class AppDefaults {
    public static final DispatchConfig DEFAULT = new DispatchConfig();

    private AppDefaults() {}
}
