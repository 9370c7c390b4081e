package app.core;

/** A call to a remote service: it sends its request through the client and completes the task. */
public interface RemoteCall {
    void sendRequest(Object client, Object completion);
}
