/*
 * Forwards native crash-session queries to a backend held in an atomic reference, which starts as
 * null. While it is null, lookups answer with a shared empty provider and the boolean checks
 * answer false. Opening a session is never done inline; it is wrapped in a task and handed to the
 * dispatcher.
 */
package app.core;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeSessions implements NativeSessionBackend {
    /**
     * Shared provider returned for every session id while no backend is present.
     */
    public static final EmptyCrashFileProvider EMPTY_SESSION = new EmptyCrashFileProvider(29);
    public final AtomicReference<NativeSessionBackend> delegate = new AtomicReference<>(null);
    public final TaskDispatcher dispatcher;

    public DeferredNativeSessions(TaskDispatcher taskDispatcher) {
        this.dispatcher = taskDispatcher;
        // Queues a handler built with this instance on the dispatcher as soon as the object is
        // constructed.
        taskDispatcher.dispatch(new MethodChannelCallHandler(this, 4));
    }

    @Override
    public final CrashFileProvider findSession(String sessionId) {
        // Read once into a local so the null check and the call use the same backend even if the
        // reference changes in between.
        NativeSessionBackend nativeSessionBackend = this.delegate.get();
        return nativeSessionBackend == null ? EMPTY_SESSION : nativeSessionBackend.findSession(sessionId);
    }

    @Override
    public final boolean isInitialized() {
        NativeSessionBackend nativeSessionBackend = this.delegate.get();
        return nativeSessionBackend != null && nativeSessionBackend.isInitialized();
    }

    @Override
    public final boolean hasSession(String sessionId) {
        NativeSessionBackend nativeSessionBackend = this.delegate.get();
        return nativeSessionBackend != null && nativeSessionBackend.hasSession(sessionId);
    }

    @Override
    public final void openSession(String sessionId, long startedAt, SessionCallback callback) {
        String message = Strings.concat("Deferring native open session: ", sessionId);
        // The message is built before this level check, so it is created even when verbose logging
        // is off.
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        OpenSessionTask openSessionTask = new OpenSessionTask(sessionId, startedAt, callback);
        this.dispatcher.dispatch(openSessionTask);
    }
}
