/*
 * Runs one of two connection steps for an ApiConnector while holding that connector's lock, chosen
 * by kind. Kind 0 takes a map from clients to their callbacks and checks availability. It then
 * either reports a failure to the manager's handler or starts sign-in and connects each client.
 * Any other kind builds a scope set from the connector's settings, stores it on the shared session
 * and binds every client in a payload list with it. run wraps process so that a RuntimeException
 * is posted to the same handler as message 2 instead of escaping the running thread.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class ConnectionTask implements Runnable {

    /**
     * Selects the branch of process: 0 for the availability-and-connect map, anything else for the
     * scope-binding list.
     */
    public final int kind;
    public final ApiConnector client;
    public final ApiConnector owner;
    /**
     * A HashMap of clients to callbacks for kind 0, an ArrayList of clients otherwise; the casts
     * in process fail on any other type.
     */
    public final Object payload;

    public ConnectionTask(ApiConnector connector, Object payload, int kind) {
        this.kind = kind;
        this.client = connector;
        this.owner = connector;
        this.payload = payload;
    }

    public final void process() {
        switch (this.kind) {
            case 0: {
                HashMap hashMap = (HashMap) this.payload;
                ApiConnector connector = this.client;
                AvailabilityChecker checker = new AvailabilityChecker(connector.availability);
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                for (ApiClient apiClient : (Set<ApiClient>) hashMap.keySet()) {
                    apiClient.getClass();
                    // Clients whose callback is auto-managed go to the second list, which is
                    // consulted only when no manually managed client exists.
                    if (((ServiceBindingCallback) hashMap.get(apiClient)).autoManage) {
                        arrayList2.add(apiClient);
                    } else {
                        arrayList.add(apiClient);
                    }
                }
                boolean isEmpty = arrayList.isEmpty();
                Context context = connector.context;
                // -1 survives when the map is empty, so an empty payload is reported as a failure
                // with status -1.
                int status = -1;
                ClientManager manager = connector.manager;
                if (!isEmpty) {
                    // Stop at the first client that is not available
                    int size = arrayList.size();
                    // status ends at 0 only if every manually managed client checks as available;
                    // the first non-zero code stops the loop and is the one reported.
                    for (int i = 0; i < size && (status = checker.checkAvailability(context, (ApiClient) arrayList.get(i))) == 0; i++) {
                    }
                } else {
                    // Stop at the first auto-managed client that is available
                    int size = arrayList2.size();
                    int i = 0;
                    // Here one available auto-managed client is enough: status becomes 0 on the
                    // first success, or keeps the last failing code when none succeeds.
                    while (i < size && (status = checker.checkAvailability(context, (ApiClient) arrayList2.get(i))) != 0) {
                        i++;
                    }
                }
                if (status != 0) {
                    ConnectionStatus connectionStatus = new ConnectionStatus(status, null);
                    ConnectionFailureTask failureTask = new ConnectionFailureTask(this, connector, connectionStatus);
                    Handler handler = manager.handler;
                    // The failure goes out as message 1 on the manager's handler, and no client is
                    // connected in this case.
                    handler.sendMessage(handler.obtainMessage(1, failureTask));
                } else {
                    if (connector.needsSignIn) {
                        SignInConnector signInConnector = connector.signInConnector;
                        if (signInConnector != null) {
                            signInConnector.start();
                        }
                    }
                    for (ApiClient apiClient : (Set<ApiClient>) hashMap.keySet()) {
                        ProgressCallbacks callbacks = (ProgressCallbacks) hashMap.get(apiClient);
                        apiClient.getClass();
                        // Each client is checked again, so one that is unavailable is reported
                        // through its own callbacks while the others still connect.
                        if (checker.checkAvailability(context, apiClient) != 0) {
                            ServiceUnavailableTask unavailableTask = new ServiceUnavailableTask(connector, callbacks);
                            Handler handler = manager.handler;
                            handler.sendMessage(handler.obtainMessage(1, unavailableTask));
                        } else {
                            apiClient.connect(callbacks);
                        }
                    }
                }
                break;
            }
            default: {
                ApiConnector connector = this.client;
                ApiSession session = connector.manager.session;
                ClientManager manager = connector.manager;
                ConnectionSettings settings = connector.settings;
                Set scopes;
                if (settings == null) {
                    scopes = Collections.emptySet();
                } else {
                    HashSet hashSet = new HashSet<>((Set) settings.scopes);
                    Map map = (Map) settings.apiOptions;
                    for (com.google.android.gms.common.api.d api : (Set<com.google.android.gms.common.api.d>) map.keySet()) {
                        ApiIdentifier identifier = api.b;
                        if (!manager.clients.containsKey(identifier)) {
                            map.get(api).getClass();
                            throw new ClassCastException();
                        }
                    }
                    scopes = hashSet;
                }
                // Stored on the manager's shared session before binding, because each bindService
                // call below reads the scopes back from it.
                session.scopes = scopes;
                ArrayList arrayList3 = (ArrayList) this.payload;
                int size2 = arrayList3.size();
                for (int i = 0; i < size2; i++) {
                    ((ApiClient) arrayList3.get(i)).bindService(connector.remoteAccessor, manager.session.scopes);
                }
                break;
            }
        }
    }

    @Override
    public final void run() {
        ApiConnector connector = this.owner;
        ReentrantLock lock = connector.lock;
        ReentrantLock sameLock = connector.lock;
        lock.lock();
        try {
            // Thread.interrupted also clears the flag; an interrupted task skips its work but
            // still releases the lock in finally.
            if (!Thread.interrupted()) {
                process();
            }
        } catch (RuntimeException e) {
            ClientManager manager = connector.manager;
            Handler handler = manager.handler;
            handler.sendMessage(handler.obtainMessage(2, e));
        } finally {
            sameLock.unlock();
        }
    }
}
