/*
 * Models a measurement component's service link with plain fields: remote is read back as is,
 * requests wrap the background flag, and a disconnect is only logged.
 */
package app.core;

import android.content.ComponentName;
import android.util.Log;

/** Connection to the measurement service (library leftover); owner is its TriggerStore. */
public final class ServiceConnector extends UploadComponent {
    public Object owner;
    public boolean remote;

    public ServiceConnector(UploadController controller) {
        super(controller);
    }

    public boolean usesRemoteService() {
        return remote;
    }

    public TaskResult createRequest(boolean background) {
        return new TaskResult(background);
    }

    public void enqueue(Runnable task) {
        // Runs the task at once on the calling thread; nothing is queued.
        task.run();
    }

    public void handleDisconnect(ComponentName name) {
        Log.i("FA", "Service disconnected: " + name.getClassName());
    }
}
