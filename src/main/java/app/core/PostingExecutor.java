package app.core;

import android.os.Handler;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.HandlerWrapper;

import java.util.concurrent.Executor;

public final class PostingExecutor implements Executor {
    public final int kind;
    public final Object target;

    public PostingExecutor(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // kind 0 posts to a HandlerWrapper, 1 to a Handler, and any other value goes to a
        // SimpleBasePlayer. The target must match the kind or the cast throws.
        switch (this.kind) {
            case 0:
                ((HandlerWrapper) this.target).post(runnable);
                return;
            case 1:
                ((Handler) this.target).post(runnable);
                return;
            default:
                // not built: SimpleBasePlayer.m(SimpleBasePlayer, Runnable) (a minified media3 lambda; the player's posting to its application thread is private)
                return;
        }
    }
}
