/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. The last permission answer (null until one came).
 */
package app.core;

public final class PermissionState {
    public Boolean granted;
}
