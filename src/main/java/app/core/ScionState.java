package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The measurement client: its listener gets the events, and its calls run one at a time. */
public class ScionState {
    public ScionListener listener;
    public UserPropertyService service;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void post(Runnable task) {
        worker.execute(task);
    }
}
