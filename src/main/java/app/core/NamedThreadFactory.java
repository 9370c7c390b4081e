package app.core;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the one named thread of a single-thread executor. The kind picks the name: 0 the auth
 * calls, 1 the auth background work, 2 the security checks, 3 the voice stream.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return new Thread(runnable, "AuthManager");
            case 1:
                return new Thread(runnable, "AuthBackground");
            case 2:
                return new Thread(runnable, "SecurityGuard");
            default:
                return com.jalnozo.devtech.NvEventQueueActivity.createThread(runnable);
        }
    }
}
