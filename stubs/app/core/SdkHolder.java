/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. The one lazily made client.
 */
package app.core;

public final class SdkHolder {
    public static final LazySdk sdk = new LazySdk();

    private SdkHolder() {}
}
