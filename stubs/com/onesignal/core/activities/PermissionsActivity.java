/*
 * Stand-in for the push SDK's permission activity (com.onesignal.core.activities, not served):
 * only the minified static member that app.core's runnables call, which nothing in the app
 * reaches; it does nothing.
 */
package com.onesignal.core.activities;

public class PermissionsActivity {
    public static void a(PermissionsActivity activity, String[] permissions, int[] grantResults) {
    }
}
