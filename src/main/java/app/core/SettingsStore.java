package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stored measurement state (library leftover). */
public final class SettingsStore {
    public final AtomicBoolean appBackgrounded = new AtomicBoolean();
}
