package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The crash reporter's uncaught-exception state: set while a crash is being written.
 */
public final class CrashHandler {
    public final AtomicBoolean handlingException = new AtomicBoolean(false);
}
