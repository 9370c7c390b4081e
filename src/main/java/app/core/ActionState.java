package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Process-wide flags of the availability helper (library leftover). */
public final class ActionState {
    public static final AtomicBoolean notificationsCancelled = new AtomicBoolean();
}
