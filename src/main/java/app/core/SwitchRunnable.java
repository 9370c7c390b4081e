/*
 * Runs one of many small deferred actions on a target object with one argument, and kind picks the
 * action. Each case casts target and argument to the types it needs. Kind 11 performs the play
 * request and posts its outcome back to the main handler. For ban, auth and other failures it
 * posts kinds 5, 6 and 7 of this class. Other kinds hand off providers, update crash-report
 * metadata, prepare a thread for a wrapped task, keep connection bookkeeping, or pass a callable's
 * outcome to a DelayedAction.
 */
package app.core;

import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;


import com.wellalin.online.launcher.api.models.BanInfo;

import io.flutter.plugins.firebase.crashlytics.FlutterError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.webrtc.EglRenderer;

public final class SwitchRunnable implements Runnable {

    /**
     * Selects the case in run(). The creator must pair it with a target and argument of the types
     * that case casts to, or run() throws ClassCastException.
     */
    public final int kind;
    /**
     * Receiver of the action, and its type depends on kind.
     */
    public final Object target;
    /**
     * Second input of the action, such as an exception, a provider, a callback or a wrapped
     * Runnable.
     */
    public final Object argument;

    public SwitchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            { ServerListAdapter adapter = (ServerListAdapter) target;
        // indexOf gives -1 when the item is no longer in the list, so only a server still listed
        // gets a change notification.
        int position = adapter.servers.indexOf((ServerItem) argument);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        ServerListFragment fragment = adapter.fragment;
        // The server list is fetched again only while the fragment is attached, and the response
        // goes to a LoginCallback of kind 11.
        if (fragment.isAdded()) {
            ApiClient.getInstance(fragment.context).service.fetchServers().enqueue(new LoginCallback(fragment, 11));
        }
        return; }
            case 1:
                // not built: AnyThreadResult.b (a minified member of flutter_webrtc, not served)
                return;
            case 2:
                // not built: AnyThreadSink.a (a minified member of flutter_webrtc, not served)
                return;
            case 3:
                // not built: AudioRendererEventListener.EventDispatcher.l (a minified member of media3)
                return;
            case 4:
                // not built: AudioSwitchManager.g (a minified member of flutter_webrtc, not served)
                return;
            case 5:
            { BannedException banned = (BannedException) argument;
        ValueHolder2 callback = (ValueHolder2) target;
        Log.w("MainFragment", "Conta ou aparelho banido no play");
        BanInfo banInfo = banned.banInfo;
        // A ban without details still shows the ban screen, using an empty BanInfo in place of
        // null.
        ParcelWriter.showBanScreen(((ServerSelectCallback) callback.value).fragment, banInfo == null ? new BanInfo() : banInfo);
        return; }
            case 6:
            { AuthException ae = (AuthException) argument;
        ((ValueHolder2) target).logPlayError(ae.getMessage());
        return; }
            case 7:
            { Throwable t = (Throwable) argument;
        ((ValueHolder2) target).logPlayError("Falha inesperada ao entrar no jogo (" + t.getClass().getSimpleName() + ").");
        return; }
            case 8:
            { BannedException banned = (BannedException) argument;
        LoginFragment frag = (LoginFragment) ((TokenLock) target).fragment;
        // Unlike kind 5, the login path hides the info panel before the ban screen appears.
        frag.hideInfoPanel();
        Log.w("LoginFragment", "Conta ou aparelho banido no login");
        BanInfo banInfo = banned.banInfo;
        ParcelWriter.showBanScreen(frag, banInfo == null ? new BanInfo() : banInfo);
        return; }
            case 9:
            { AuthException ae = (AuthException) argument;
        ((TokenLock) target).onError(ae.getMessage());
        return; }
            case 10:
            { Throwable t = (Throwable) argument;
        ((TokenLock) target).onError("Falha inesperada no login (" + t.getClass().getSimpleName() + ").");
        return; }
            case 11:
            { ValueHolder2 callback = (ValueHolder2) argument;
        AuthManager authManager = (AuthManager) target;
        Handler handler = AuthManager.mainHandler;
        // No outcome of postPlay is handled here; each one is posted to the main handler. Success
        // goes as PlayResultRunnable kind 0, a session failure as kind 1, and the other failures
        // as kinds 5, 6 and 7 of this class on the same callback.
        try {
            // lets the catch clauses below name these checked exceptions
            if (false) {
                throw (SessionException) null;
            }
            if (false) {
                throw (BannedException) null;
            }
            authManager.postPlay();
            Log.d("AuthManager", "POST /v2/auth/play: sucesso");
            handler.post(new PlayResultRunnable(callback, 0));
        } catch (SessionException e) {
            handler.post(new PlayResultRunnable(callback, 1));
        } catch (BannedException e) {
            handler.post(new SwitchRunnable(5, callback, e));
        } catch (AuthException e) {
            Log.e("AuthManager", "Erro no play v2: " + e.getMessage());
            handler.post(new SwitchRunnable(6, callback, e));
        } catch (Throwable e) {
            Log.e("AuthManager", "Falha no play v2: " + e);
            handler.post(new SwitchRunnable(7, callback, e));
        }
        return; }
            case 12:
                // not built: BasePreloadManager.a (a minified member of media3)
                return;
            case 13:
            { LateProvider lateProvider = (LateProvider) target;
        TransportFactoryProvider provider = (TransportFactoryProvider) argument;
        // EMPTY_PROVIDER marks a provider that has not been set yet, so a second call finds a real
        // one and fails.
        if (lateProvider.provider != LateProvider.EMPTY_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        DeferredSource.Listener listener;
        // Swapping listener and provider under the lock publishes the provider and hands the
        // listener out exactly once. The listener is then called after the lock is released.
        synchronized (lateProvider) {
            listener = lateProvider.listener;
            lateProvider.listener = null;
            lateProvider.provider = provider;
        }
        listener.onProvided(provider);
        return; }
            case 14:
            { CollectedProviders collected = (CollectedProviders) target;
        TransportFactoryProvider provider = (TransportFactoryProvider) argument;
        synchronized (collected) {
            // A null values list means collection has not started, so the provider waits in
            // pendingProviders. Otherwise it is resolved with get() at once.
            if (collected.values == null) {
                collected.pendingProviders.add(provider);
            } else {
                collected.values.add(provider.get());
            }
        }
        return;
    }
            case 15:
                // not built: ConstraintTracker.a (a minified member of androidx.work)
                return;
            case 16:
                // not built: ConstraintTrackingWorker.b (a minified member of androidx.work)
                return;
            case 17:
                ((CrashReporter) target).putFlag((String) argument, Boolean.FALSE);
                return;
            case 18:
            {
                CrashCore core = (CrashCore) target;
                CrashReporter reporter = core.reporter;
                ExceptionCounters counters = core.counters;
                // The recorded and dropped counters are copied into keys before the exception is
                // handled, so the report carries the counts as of this call.
                reporter.setKey("com.crashlytics.on-demand.recorded-exceptions", Integer.toString(((AtomicInteger) counters.recorded).get()));
                core.reporter.setKey("com.crashlytics.on-demand.dropped-exceptions", Integer.toString(((AtomicInteger) counters.dropped).get()));
                CrashReporter handlingReporter = core.reporter;
                Thread currentThread = Thread.currentThread();
                Payload settingsProvider = handlingReporter.settingsProvider;
                // Without settings the exception is not handled, and only a warning is logged.
                if (settingsProvider == null) {
                    Log.w("FirebaseCrashlytics", "settingsProvider not set", null);
                } else {
                    // The exception is handled on the thread running this task, with the last flag
                    // passed as true.
                    handlingReporter.handleException(settingsProvider, currentThread, (FlutterError) argument, true);
                }
                return;
            }
            case 19:
            {
                CrashReporter reporter = ((CrashCore) target).reporter;
                String userId = (String) argument;
                MetadataStore metadata = reporter.metadata;
                // User ids are cut to 1024 characters before comparison, so two ids that differ
                // only beyond that point count as equal.
                String truncated = TextLimiter.truncate(1024, userId);
                AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) metadata.userId;
                synchronized (atomicMarkableReference) {
                    // The comparison is null-safe. If the truncated id equals the stored one,
                    // nothing is marked and no task is queued, so setting the same id twice queues
                    // one task. Otherwise the id is stored with mark true and a StopTask of kind
                    // 20 goes to the serial worker.
                    if (truncated == null ? ((AtomicMarkableReference) metadata.userId).getReference() != null : !truncated.equals(((AtomicMarkableReference) metadata.userId).getReference())) {
                        ((AtomicMarkableReference) metadata.userId).set(truncated, true);
                    } else {
                        return;
                    }
                }
                ((SerialWorker) ((ParseOptions) metadata.executors).worker).submit(new StopTask(metadata, 20));
                return;
            }
            case 20:
            {
                NamedThreadFactory2 factory = (NamedThreadFactory2) target;
                // Priority and StrictMode policy are applied to the current thread before the
                // wrapped task runs, so the task runs under both. A null policy leaves the
                // thread's existing policy in place.
                android.os.Process.setThreadPriority(factory.priority);
                StrictMode.ThreadPolicy threadPolicy = factory.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) argument).run();
                return;
            }
            case 21:
                PendingConnection connection = (PendingConnection) target;
                ConnectionResponse connectionResponse = (ConnectionResponse) argument;
                // onReady runs before the response is stored, and onChanged runs after both.
                connectionResponse.onReady.run();
                connection.response = connectionResponse;
                connection.onChanged.run();
                return;
            case 22:
                ConnectionTracker tracker = (ConnectionTracker) target;
                synchronized (tracker) {
                    // The snapshot is taken before the argument is added, so the argument is
                    // dispatched first and then only connections already completed. The argument
                    // is therefore not dispatched twice.
                    HashSet hashSet = new HashSet(tracker.completed);
                    tracker.pending.remove((PendingConnection) argument);
                    tracker.completed.add((PendingConnection) argument);
                    ConnectionResponse connectionResponse2 = ((PendingConnection) argument).response;
                    // The key entry is removed when the response, its holder or an active state is
                    // missing, but only if the response has a non-null key.
                    if ((connectionResponse2 == null || connectionResponse2.holder == null || !((ResponseState) connectionResponse2.holder.state).isActive()) && (((PendingConnection) argument).response != null ? ((PendingConnection) argument).response.getKey() : null) != null) {
                        HashMap hashMap = (HashMap) tracker.byKey;
                        ConnectionResponse connectionResponse3 = ((PendingConnection) argument).response;
                        hashMap.remove(connectionResponse3 != null ? connectionResponse3.getKey() : null);
                    }
                    // All dispatching happens while the tracker lock is held.
                    tracker.dispatch((PendingConnection) argument);
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        tracker.dispatch((PendingConnection) it.next());
                    }
                }
                return;
            case 23:
                // not built: DefaultAudioSink.b (a minified member of media3)
                return;
            case 24:
                // not built: DefaultSpecialEffectsController.c (a minified member of androidx.fragment)
                return;
            case 25:
            { Callable action = (Callable) target;
            DelayedAction cb = (DelayedAction) argument;
            try {
                // A value from call() goes to setResult and any Exception goes to setException.
                // Errors propagate out of run().
                cb.setResult(action.call());
            } catch (Exception e) {
                cb.setException(e);
            }
            return; }
            case 26:
                // not built: DispatchQueue.a (a minified member of androidx.lifecycle)
                return;
            case 27:
                // not built: DownloadHelper.c (a minified member of media3)
                return;
            case 28:
                // not built: DownloadHelper.e (a minified member of media3)
                return;
        }
        // Only kinds outside 0 to 28 reach this call, because every case returns.
        EglRenderer.g((EglRenderer) target, (Runnable) argument);
    }
}
