/*
 * Runs the abstract run() after a delay, posting its runnable to one main-looper handler shared by
 * every instance. schedule always cancels any pending post first, then records the runtime clock
 * time and posts. cancel resets that time to 0 and removes the post, so each task has at most one
 * pending post.
 */
package app.core;

import android.os.Handler;

public abstract class DelayedTask {
  public static volatile MainHandler handler;
  public final DelayedRunnable runnable;
  public volatile long lastScheduled;

  public DelayedTask(ServiceRuntime runtime) {
    CommonUtils.checkNotNull(runtime);

    this.runtime = runtime;
    this.runnable = new DelayedRunnable(this, runtime);
  }

  public final ServiceRuntime runtime;

  public final void schedule(long delayMillis) {
    cancel();
    // A negative delay only cancels, leaving lastScheduled at 0.
    if (delayMillis >= 0) {
      lastScheduled = runtime.getClock().currentTimeMillis();
      if (!getHandler().postDelayed(runnable, delayMillis)) {
        runtime.getLogger().warning.log(delayMillis, "Failed to schedule delayed post. time");
      }
    }
  }

  public final Handler getHandler() {
    final MainHandler current;
    if (handler != null) {
      return handler;
    }
    // Double-checked lazy creation: the volatile static lets the unlocked path return a fully
    // built handler, and the class lock keeps two threads from both creating one.
    synchronized (DelayedTask.class) {
      if (handler == null) {
        handler = new MainHandler(runtime.getContext().getMainLooper(), 2);
      }
      current = handler;
    }
    return current;
  }

  public abstract void run();

  public final void cancel() {
    lastScheduled = 0;
    getHandler().removeCallbacks(runnable);
  }
}
