package app.core;

import java.util.ArrayList;

/** Tasks run one after another (library leftover); activeTask is the one running. */
public final class TaskQueue {
    public final ArrayList<QueuedTask> pendingTasks = new ArrayList<>();
    public QueuedTask activeTask;

    public void post(Runnable runnable) {
        pendingTasks.add(new QueuedTask(runnable));
    }

    public void addLast(QueuedTask task) {
        pendingTasks.add(task);
    }

    public boolean isEmpty() {
        return pendingTasks.isEmpty();
    }

    public QueuedTask removeFirst() {
        return pendingTasks.remove(0);
    }
}
