/*
 * Base dispatcher for an event loop that counts its users and keeps a lazily created queue of
 * unconfined tasks. useCount packs two counters: each unconfined use adds 2^32 and each other use
 * adds 1. Any increment for a use that is not unconfined sets shutdownRequested. Once a decrement
 * brings the count to zero or below, shutdown runs. Subclasses supply the thread, the next wake
 * time and shutdown itself.
 */
package app.core;

public abstract class EventLoop extends TaskDispatcher {
  public static final int NONE = 0;
  public TaskQueue unconfinedQueue;
  public long useCount;
  // Weight of one unconfined use; every other use counts as one.
  private static final long UNIT_COUNT = 4294967296L;
  public boolean shutdownRequested;

  public abstract Thread getThread();

  public final void decrementUseCount(boolean unconfined) {
    // Example: one unconfined use and two plain uses give 4294967298. Dropping the unconfined use
    // leaves 2, so shutdown waits.
    long delta = (unconfined) ? UNIT_COUNT : 1;
    long remaining = this.useCount - delta;
    this.useCount = remaining;
    if (remaining > 0) {
      return;
    }
    if (this.shutdownRequested) {
      shutdown();
    }
  }

  public final void enqueue(QueuedTask task) {
    TaskQueue queue = this.unconfinedQueue;
    if (queue == null) {
      queue = new TaskQueue();
      this.unconfinedQueue = queue;
    }
    queue.addLast(task);
  }

  public final void incrementUseCount(boolean unconfined) {
    long delta = (unconfined) ? UNIT_COUNT : 1;
    this.useCount += delta;
    if (!unconfined) {
      this.shutdownRequested = true;
    }
  }

  public final boolean isUnconfinedLoopActive() {
    // True while at least one unconfined use is counted, because plain uses alone stay below 2^32
    // unless there are more than four billion of them.
    return this.useCount >= UNIT_COUNT;
  }

  public abstract long nextTime();

  public final boolean processUnconfinedEvent() {
    TaskQueue queue = this.unconfinedQueue;
    if (queue == null) {
      return false;
    }
    // Returns false when no queue has been made yet or the queue is empty, so the caller knows
    // nothing ran.
    QueuedTask task = queue.isEmpty() ? null : queue.removeFirst();
    if (task == null) {
      return false;
    }
    task.run();
    return true;
  }

  public void scheduleResumeAfterDelay(long timeMillis, PendingContinuation continuation) {
    DelayDefaults.executor.scheduleResumeAfterDelay(timeMillis, continuation);
  }

  @Override
  public final TaskDispatcher limitedParallelism(int parallelism, String name) {
    ParcelWriter.checkParallelism(parallelism);
    // With a name, this loop is wrapped in a NamedDispatcher. Without one, the loop itself is
    // returned after the parallelism check.
    if (name != null) {
      return new NamedDispatcher(this, name);
    }
    return this;
  }

  public abstract void shutdown();

}
