package app.core;

import com.wellalin.online.core.preview.PedPreviewBridge;
import com.wellalin.online.launcher.security.NativeGuard;

/**
 * Small start-up and housekeeping steps: 4 readies the security guard with the application
 * context (process start), 5 runs the security checks (loading screen), 6 refreshes the ped
 * preview surface (game screen).
 */
public final class CleanupTask implements Runnable {
    public final int kind;

    public CleanupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                SecurityGuard.appContext = ContextHolder.appContext;
                NativeGuard.load();
                SecurityGuard.initialized.set(true);
                SecurityGuard.initLatch.countDown();
                return;
            case 5:
                SecurityGuard.runChecks();
                return;
            default:
                PedPreviewBridge.refresh();
        }
    }
}
