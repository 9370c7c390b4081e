/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. A dispatch setting type the start names and does not use further.
 */
package app.core;

public final class DispatchConfig {
}
