/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. Receives the permission answer and delivers it in its context.
 */
package app.core;

public final class PermissionCallback {
    public final AppContext context;
    public final PermissionState state;

    public PermissionCallback(AppContext context, PermissionState state) {
        this.context = context;
        this.state = state;
    }

    public void resume(boolean granted) {
        if (context != null) context.handler.post(new StateUpdate(state, granted));
        else state.granted = granted;
    }

    static final class StateUpdate implements Runnable {
        final PermissionState state;
        final boolean granted;

        StateUpdate(PermissionState state, boolean granted) {
            this.state = state;
            this.granted = granted;
        }

        @Override
        public void run() {
            state.granted = granted;
        }
    }
}
