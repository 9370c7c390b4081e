package app.core;

import android.content.Context;

/** What a measurement task runs with: clock, log and context (library leftover). */
public interface ServiceRuntime {
    TimeSource getClock();

    UploadLogger getLogger();

    Context getContext();
}
