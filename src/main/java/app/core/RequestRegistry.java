/*
 * Keeps one process-wide map from generated ids to HttpRequest objects; initialize must run before
 * getInstance, which returns null until then.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The downloads started in this process, by id; initialize() creates it once. */
public final class RequestRegistry {
    private static RequestRegistry instance;

    public final ConcurrentHashMap<Integer, HttpRequest> requests = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static synchronized void initialize() {
        // Repeat calls keep the first registry.
        if (instance == null) {
            instance = new RequestRegistry();
        }
    }

    public static synchronized RequestRegistry getInstance() {
        return instance;
    }

    int add(HttpRequest request) {
        // The atomic counter gives each request a distinct id from 1 upward, even when adds run
        // concurrently.
        int id = nextId.getAndIncrement();
        requests.put(id, request);
        return id;
    }
}
