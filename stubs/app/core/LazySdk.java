/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. Makes the client on first use.
 */
package app.core;

public final class LazySdk {
    private Object value;

    public synchronized Object getValue() {
        if (value == null) value = new SdkClient();
        return value;
    }
}
