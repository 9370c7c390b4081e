package app.core;

import java.util.ArrayList;

/** Tasks run one after another (library leftover); activeTask is the one running. */
public final class TaskQueue {
    public final ArrayList<QueuedTask> pendingTasks = new ArrayList<>();
    public QueuedTask activeTask;

    public void post(Runnable runnable) {
        pendingTasks.add(new QueuedTask(runnable));
    }
}
