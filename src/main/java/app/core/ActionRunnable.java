/*
 * Packs many small deferred actions into one Runnable. The constructor stores an integer kind and
 * a target object, and run() switches on the kind, casts the target to the type that branch
 * expects and performs that action once. Several branches repost this same instance on the
 * target's handler, which makes them self-stopping polling loops: player position, download
 * progress and a login dot animation. Other branches initialize upload components in a fixed
 * order, show error messages, release locks or notifications, fail a pending task on timeout, or
 * schedule batch uploads. A target of the wrong type for its kind fails with ClassCastException at
 * the cast.
 */
package app.core;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.Player;

// not built: com.google.android.material BottomSheetBehavior, TextInputLayout (kinds 2 and 8 read only their minified members)
import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.core.DownloadNotify;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;

import id.sidecity.launcher.R;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Kinds 0 to 21 each have their own branch; any other kind, negatives included, falls to the
 * default branch, which treats the target as a TriggerStore.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch in run() and stays fixed after construction.
     */
    public final int kind;
    /**
     * Untyped so that one class can carry every action; each branch casts it to the type it needs.
     */
    public final Object target;

    @Override
    public final void run() {
        // Minimum latency for the batch upload in kind 20. It keeps this 1000 ms value unless the
        // package is not allowed by the settings helper.
        long latencyMillis = 1000L;
        // Loop counter used only by kind 7 to build the dots string.
        int i = 0;
        switch (this.kind) {
            case 0: {
                // Builds the upload components in a fixed order. Each one is created, initialized
                // and stored on the controller before the next, and a later check compares the
                // count of initialized components with the expected total.
                UploadController uploadController = (UploadController) this.target;
                // Asserts the worker thread before any component is created.
                uploadController.scheduler().checkOnWorkerThread();
                uploadController.delayedAction = new DelayedAction(uploadController);
                UploadDatabase uploadDatabase = new UploadDatabase(uploadController);
                uploadDatabase.initialize();
                uploadController.database = uploadDatabase;
                UploadSession uploadSession = uploadController.session();
                TaskRunner taskRunner = uploadController.taskRunner;
                // Initialization stops here if the task runner is null, before the session is
                // wired to it.
                CommonUtils.checkNotNull(taskRunner);
                uploadSession.taskRunner = taskRunner;
                UploadSettings uploadSettings = new UploadSettings(uploadController);
                uploadSettings.initialize();
                uploadController.settings = uploadSettings;
                UploadWorker uploadWorker = new UploadWorker(uploadController);
                uploadWorker.initialize();
                uploadController.worker = uploadWorker;
                UploadScheduler uploadScheduler = new UploadScheduler(uploadController, 1);
                uploadScheduler.initialize();
                uploadController.uploadScheduler = uploadScheduler;
                UploadTracker uploadTracker = new UploadTracker(uploadController);
                uploadTracker.initialize();
                uploadController.tracker = uploadTracker;
                uploadController.reporter = new UploadReporter(uploadController);
                // A mismatch is only logged. Initialization continues and the controller is still
                // marked initialized.
                if (uploadController.componentsInitialized != uploadController.componentsTotal) {
                    uploadController.logger().errorLog.logValues(uploadController.componentsInitialized, "Not all upload components initialized", uploadController.componentsTotal);
                }
                // Set only after every component field is assigned, so anything that checks this
                // flag afterwards finds the fields populated.
                uploadController.initialized.set(true);
                uploadController.logger().verboseLog.log("UploadController is now fully initialized");
                uploadController.scheduler().checkOnWorkerThread();
                UploadDatabase uploadDatabase2 = uploadController.database;
                UploadController.requireInitialized(uploadDatabase2);
                uploadDatabase2.prepare();
                UploadDatabase uploadDatabase3 = uploadController.database;
                UploadController.requireInitialized(uploadDatabase3);
                uploadDatabase3.checkOnWorkerThread();
                uploadDatabase3.checkInitialized();
                // Stale trigger cleanup runs only when the database is available and the max-age
                // setting is nonzero; zero turns it off.
                if (uploadDatabase3.isDatabaseAvailable()) {
                    ConfigKey configKey = ConfigKeys.TRIGGER_URI_MAX_AGE;
                    if (((Long) configKey.get(null)).longValue() != 0L) {
                        SQLiteDatabase database = uploadDatabase3.database();
                        TriggerStore triggerStore = (TriggerStore) uploadDatabase3.owner;
                        triggerStore.clock.getClass();
                        // Because abs() is used, rows are deleted when their timestamp is too far
                        // from now in either direction. Example: with now 100000 and max age
                        // 30000, rows stamped below 70000 or above 130000 are removed. Both values
                        // are bound as strings and the SQL casts the age to integer.
                        int delete = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(configKey.get(null))});
                        // delete returns the number of rows removed; zero leaves nothing to log.
                        if (delete > 0) {
                            UploadLogger uploadLogger = triggerStore.logger;
                            TriggerStore.verifyNotNull(uploadLogger);
                            Integer valueOf = Integer.valueOf(delete);
                            uploadLogger.verboseLog.logValue(valueOf, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A stored zero means the first run time was never recorded, so it is written once
                // and later runs keep the original value.
                if (uploadController.settings.firstRunTime.get() == 0L) {
                    UploadClock uploadClock = uploadController.settings.firstRunTime;
                    ((TimeSource) uploadController.clock()).getClass();
                    uploadClock.set(System.currentTimeMillis());
                }
                // Schedules the next upload pass now that every component exists.
                uploadController.scheduleNext();
                return;
            }
            case 1: {
                // Polls the player. It refreshes the buffered position only when that position
                // changed, then reschedules itself at a rate set by the playback state. A null
                // player ends the loop.
                PlayerTicker playerTicker = (PlayerTicker) this.target;
                Player player = playerTicker.player;
                if (player != null) {
                    if (player.getBufferedPosition() != playerTicker.lastBufferedPosition) {
                        playerTicker.updateBufferedPosition();
                    }
                    int playbackState = playerTicker.player.getPlaybackState();
                    // State 2 is buffering and 3 is ready. Buffering polls every 200 ms, ready and
                    // playing every 500 ms, ready but paused every 1000 ms. Any other state, such
                    // as idle or ended, stops polling because nothing reposts.
                    if (playbackState != 2) {
                        if (playbackState == 3) {
                            if (!playerTicker.player.getPlayWhenReady()) {
                                playerTicker.handler.postDelayed(this, 1000L);
                                return;
                            } else {
                                playerTicker.handler.postDelayed(this, 500L);
                                return;
                            }
                        }
                        return;
                    }
                    playerTicker.handler.postDelayed(this, 200L);
                    return;
                }
                return;
            }
            case 2: {
                SheetController sheetController = (SheetController) this.target;
                sheetController.settleScheduled = false;
                // not built: BottomSheetBehavior.O, .N, .l(int) (minified members of Material's
                // bottom sheet; no served version has them under these names)
                return;
            }
            case 3: {
                // Handles a parsed download list only while the fragment is attached and has an
                // activity; otherwise the result is dropped.
                final ParseResultRunnable startTask = (ParseResultRunnable) this.target;
                if (((DownloadFragment) ((DownloadRequest) startTask.request).fragment).isAdded()) {
                    DownloadRequest request = (DownloadRequest) startTask.request;
                    if (((DownloadFragment) request.fragment).getActivity() == null) {
                        return;
                    }
                    // An empty pending list writes the content to a local file and sets
                    // maxConcurrent to 1. Mode 1 with pending items sets it to 3 and starts
                    // nothing. Any other case starts downloads only if dataSpaceOk approves the
                    // pending items.
                    if (UiUtils.pendingItems.isEmpty()) {
                        UiUtils.writeLocalFile(((DownloadFragment) request.fragment).appContext, (String) startTask.content);
                        UiUtils.maxConcurrent = 1;
                    } else if (request.mode == 1) {
                        UiUtils.maxConcurrent = 3;
                    } else if (ClientOptions.dataSpaceOk(request.fragment, UiUtils.pendingItems)) {
                        DownloadFragment fragment = (DownloadFragment) request.fragment;
                        // A fresh progress controller is bound to the fragment's progress text,
                        // megabyte text and progress bar each time this path runs, replacing any
                        // earlier one.
                        fragment.controller = new DownloadProgress(fragment.activity, fragment, (TextView) fragment.downloadView.findViewById(R.id.textProgress), (TextView) ((DownloadFragment) request.fragment).downloadView.findViewById(R.id.textMegabytes), (ProgressBar) ((DownloadFragment) request.fragment).downloadView.findViewById(R.id.progressDownload));
                        DownloadProgress progress = ((DownloadFragment) request.fragment).controller;
                        ArrayList pendingItems = UiUtils.pendingItems;
                        progress.getClass();
                        HttpConnection client = new HttpConnection();
                        HttpClientFactory settings = HttpClientFactory.INSTANCE;
                        // Sets the shared client factory to 20 second read and connect timeouts
                        // and to this HTTP client before any download is queued.
                        settings.readTimeout = 20000;
                        settings.connectTimeout = 20000;
                        settings.userAgent = "PRDownloader";
                        settings.httpClient = client;
                        Context progressContext = progress.activity;
                        settings.dbHelper = new DelayedAction(progressContext, 7);
                        ((ExecutorSupplier) DownloadExecutors.getInstance().executorProvider).backgroundExecutor.execute(new DownloaderTask(1));
                        RequestRegistry.initialize();
                        // Without an external files directory nothing is queued, and an error
                        // message is shown instead.
                        if (progressContext.getExternalFilesDir(null) != null) {
                            // The total is reset before summing, so it counts only this batch.
                            progress.totalBytes = 0L;
                            Iterator iterator = pendingItems.iterator();
                            // Files of 8 MiB or more are queued separately from the small ones.
                            while (iterator.hasNext()) {
                                FileEntry item = (FileEntry) iterator.next();
                                long size = item.e;
                                progress.totalBytes = progress.totalBytes + size;
                                // Example: a 10485760-byte file goes to largeFiles and a
                                // 5242880-byte file goes to smallFiles. Both sizes are added to
                                // totalBytes.
                                if (size >= 8388608L) {
                                    progress.largeFiles.add(item);
                                    continue;
                                }
                                progress.smallFiles.add(item);
                            }
                            ArrayDeque largeFiles = progress.largeFiles;
                            progress.fileCount = pendingItems.size();
                            Log.i("Downloader", "inicio: " + progress.fileCount + " arquivos, " + progress.totalBytes + " bytes (" + largeFiles.size() + " grandes)");
                            // Posts the progress updater before the first download starts, so
                            // progress shows from the beginning.
                            progress.handler.post(progress.progressUpdater);
                            progress.startNext();
                        } else {
                            Log.e("Downloader", "getExternalFilesDir retornou null.");
                            CacheConstants.showMessage(progressContext, progressContext.getString(R.string.error_storage_access));
                        }
                    }
                    // In mode 1, maxConcurrent is 1 only when the pending list was empty, so only
                    // that case tries the lobby launch. If launchFrom returns true, the home
                    // screen is not shown.
                    if (request.mode == 1 && UiUtils.maxConcurrent == 1 && ViceLobbyActivity.launchFrom(((DownloadFragment) request.fragment).getActivity())) {
                        return;
                    }
                    if (request.mode == 1) {
                        HomeFragment homeFragment = new HomeFragment();
                        Fragment fragment = (DownloadFragment) request.fragment;
                        FragmentActivity activity = fragment.getActivity();
                        // Commits only to a live activity with this fragment still attached.
                        // commitAllowingStateLoss lets the transaction go through even after state
                        // was saved.
                        if (activity != null && fragment.isAdded() && !activity.isFinishing() && !activity.isDestroyed()) {
                            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                            beginTransaction.setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit, R.anim.launcher_screen_enter, R.anim.launcher_screen_exit);
                            beginTransaction.replace(R.id.fragment_container, homeFragment);
                            beginTransaction.commitAllowingStateLoss();
                        }
                    }
                }
                return;
            }
            case 4: {
                // Kinds 4 and 5 both show a fixed error string through the fragment's application
                // context; they differ only in target type and message resource.
                DownloadRequest downloadRequest = (DownloadRequest) this.target;
                String message = ((DownloadFragment) downloadRequest.fragment).appContext.getString(R.string.error_json_203);
                CacheConstants.showMessage(((DownloadFragment) downloadRequest.fragment).appContext, message);
                return;
            }
            case 5: {
                LoginHolder loginHolder = (LoginHolder) this.target;
                String message = ((DownloadFragment) loginHolder.fragment).appContext.getString(R.string.error_json_202);
                CacheConstants.showMessage(((DownloadFragment) loginHolder.fragment).appContext, message);
                return;
            }
            case 6: {
                // Progress loop. While neither cancelled nor finished, it updates progress,
                // refreshes the notification and reposts itself every 250 ms. On finish it cancels
                // the notification and stops. Once cancelled it stops without touching the
                // notification.
                DownloadProgress downloadProgress = (DownloadProgress) this.target;
                if (!downloadProgress.cancelled) {
                    if (downloadProgress.finished) {
                        FragmentActivity fragmentActivity = downloadProgress.activity;
                        if (fragmentActivity != null) {
                            try {
                                DownloadNotify.cancel(fragmentActivity);
                                return;
                            } catch (Throwable th) {
                                // Notification errors are ignored.
                                return;
                            }
                        }
                        return;
                    }
                    downloadProgress.updateProgress();
                    // A failed notification update must not end the loop, so the repost below
                    // still runs.
                    try {
                        DownloadNotify.update(downloadProgress);
                    } catch (Throwable th2) {
                        // Notification errors are ignored.
                    }
                    downloadProgress.handler.postDelayed(this, 250L);
                    return;
                }
                return;
            }
            case 7: {
                // Animates the auth message with one to three trailing dots every 500 ms. The loop
                // ends once the fragment detaches, the info area is hidden or the description view
                // is null, because nothing reposts.
                LoginFragment loginFragment = (LoginFragment) this.target;
                if (loginFragment.isAdded() && loginFragment.infoVisible && loginFragment.infoDescription != null) {
                    // Cycles through 0, 1 and 2, and the loop appends ticks+1 dots. Example: ticks
                    // 2 gives three dots, and the next pass wraps to 0 and shows one.
                    loginFragment.progressTicks = (loginFragment.progressTicks + 1) % 3;
                    StringBuilder sb = new StringBuilder();
                    while (i <= loginFragment.progressTicks) {
                        sb.append(".");
                        i++;
                    }
                    loginFragment.infoDescription.setText(loginFragment.authMessage + sb.toString());
                    loginFragment.handler.postDelayed(this, 500L);
                    return;
                }
                return;
            }
            case 8: {
                // not built: TextInputLayout.m.q (a minified member of Material's text field)
                return;
            }
            case 9:
                ((View) this.target).setEnabled(true);
                return;
            case 10: {
                // Cancels the notification at most once per process. getAndSet flips the shared
                // flag, so only the first run reaches the notification manager.
                ActionHolder actionHolder = (ActionHolder) this.target;
                ActionOwner actionOwner = actionHolder.owner;
                Context context = actionHolder.context;
                actionOwner.getClass();
                if (!ActionState.notificationsCancelled.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                            return;
                        }
                        return;
                    } catch (SecurityException e) {
                        Log.d("GooglePlayServicesUtil", "Suppressing Security Exception %s in cancelAvailabilityErrorNotifications.", e);
                        return;
                    }
                }
                return;
            }
            case 11:
                ((ClientHolder) this.target).proceed();
                return;
            case 12: {
                LoginCallback loginCallback = (LoginCallback) this.target;
                // Disconnects the client's logger with a message built from the logger's runtime
                // class name.
                Logger logger = ((ClientHolder) loginCallback.client).logger;
                logger.disconnect(logger.getClass().getName() + " disconnecting because it was signed out.");
                return;
            }
            case 13:
                ((ClientConnector) this.target).callbacks.onResult(new ResultHolder(4));
                return;
            case 14: {
                // Drains the queue while holding its lock; the finally block releases it even if
                // drain throws. Both locals read the same lock.
                QueueHolder queueHolder = (QueueHolder) this.target;
                ReentrantLock reentrantLock = queueHolder.lock;
                ReentrantLock reentrantLock2 = queueHolder.lock;
                reentrantLock.lock();
                try {
                    QueueHolder.drain(queueHolder);
                    return;
                } finally {
                    reentrantLock2.unlock();
                }
            }
            case 15: {
                // Force-release on timeout, done under the holder's lock. A still-held lock is
                // logged and released one step. If it is still held after that, the count is set
                // to 1 and releaseFully drops it.
                WakeLockHolder wakeLockHolder = (WakeLockHolder) this.target;
                synchronized (wakeLockHolder.lockObject) {
                    if (wakeLockHolder.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLockHolder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLockHolder.releaseOnce();
                        if (wakeLockHolder.isHeld()) {
                            wakeLockHolder.count = 1;
                            wakeLockHolder.releaseFully();
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
            case 16:
                // trySetException returns false when the task has already completed. In that case
                // the task is left unchanged and no warning is logged.
                if (((TaskCompletion) this.target).trySetException(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 17:
                ((UploadReporter) this.target).controller.scheduleNext();
                return;
            case 18: {
                ConnectorHolder connectorHolder = (ConnectorHolder) this.target;
                // Reports a disconnect for the service component, named with the store's context.
                ServiceConnector connector = connectorHolder.connector;
                Context context2 = ((TriggerStore) connector.owner).context;
                connector.handleDisconnect(new ComponentName(context2, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            }
            case 19: {
                // Posts the connector callback onto the store's task queue instead of running it
                // on the current thread.
                ServiceConnector serviceConnector = ((ConnectorHolder) ((ConnectionHandler) this.target).holder).connector;
                TaskQueue taskQueue = ((TriggerStore) serviceConnector.owner).taskQueue;
                TriggerStore.verifyNotNull(taskQueue);
                taskQueue.post(new ConnectorCallback(serviceConnector, 0));
                return;
            }
            case 20: {
                // Background transition on the worker thread. It marks background state in both
                // settings and session, and closes engagement timing unless the session is paused.
                // It logs the timestamp, optionally builds a connector request, and schedules a
                // batch upload when that flag is enabled.
                BackgroundEvent backgroundEvent = (BackgroundEvent) this.target;
                SessionHolder sessionHolder = (SessionHolder) backgroundEvent.lifecycle.session;
                sessionHolder.checkOnWorkerThread();
                TriggerStore triggerStore2 = (TriggerStore) sessionHolder.owner;
                UploadLogger uploadLogger2 = triggerStore2.logger;
                TriggerStore.verifyNotNull(uploadLogger2);
                uploadLogger2.infoLog.log("Application going to the background");
                SettingsStore settingsStore = triggerStore2.settingsStore;
                TriggerStore.verifyReady(settingsStore);
                settingsStore.appBackgrounded.set(true);
                sessionHolder.checkOnWorkerThread();
                sessionHolder.inBackground = true;
                UploadSession uploadSession2 = triggerStore2.session;
                if (!uploadSession2.isPaused()) {
                    long elapsedTime = backgroundEvent.elapsedTime;
                    EngagementTracker engagementTracker = sessionHolder.engagementTracker;
                    // Records engagement up to the elapsed time before the timer is cancelled, so
                    // that time is kept.
                    engagementTracker.recordEngagement(elapsedTime, false, false);
                    engagementTracker.timer.cancel();
                }
                UploadLogger uploadLogger3 = triggerStore2.logger;
                TriggerStore.verifyNotNull(uploadLogger3);
                Long backgroundedAt = backgroundEvent.backgroundedAt;
                uploadLogger3.debugLog.logValue(backgroundedAt, "Application backgrounded at: timestamp_millis");
                ViewStore viewStore = triggerStore2.viewStore;
                TriggerStore.verifyInitialized(viewStore);
                viewStore.checkOnWorkerThread();
                viewStore.checkInitialized();
                TriggerStore viewOwner = (TriggerStore) viewStore.owner;
                ServiceConnector serviceConnector2 = viewOwner.serviceConnector();
                serviceConnector2.checkOnWorkerThread();
                serviceConnector2.checkInitialized();
                // A remote service must be recent enough to accept the request.
                boolean sendRequest = true;
                if (serviceConnector2.usesRemoteService()) {
                    SettingsHelper settingsHelper = ((TriggerStore) serviceConnector2.owner).settingsHelper;
                    TriggerStore.verifyReady(settingsHelper);
                    // Example: a reported version of 242599 blocks the request, while 242600 or
                    // higher allows it. A non-remote service always gets it.
                    sendRequest = settingsHelper.serviceVersion() >= 242600;
                }
                if (sendRequest) {
                    ServiceConnector serviceConnector3 = viewOwner.serviceConnector();
                    serviceConnector3.checkOnWorkerThread();
                    serviceConnector3.checkInitialized();
                    TaskResult taskResult = serviceConnector3.createRequest(true);
                    // not built: TaskRunnable(ServiceConnector, TaskResult, int) (that name is the game's
                    // runnable here; the measurement request task it meant is not in the tree)
                }
                // Latency stays 1000 ms when the package is allowed; otherwise it comes from the
                // package's upload-latency config.
                if (uploadSession2.isFlagEnabled(null, ConfigKeys.SGTM_BATCH_UPLOAD)) {
                    SettingsHelper settingsHelper2 = triggerStore2.settingsHelper;
                    TriggerStore.verifyReady(settingsHelper2);
                    Context context3 = triggerStore2.context;
                    if (!settingsHelper2.isAllowed(context3.getPackageName(), uploadSession2.configValue)) {
                        latencyMillis = uploadSession2.getLong(context3.getPackageName(), ConfigKeys.SGTM_UPLOAD_LATENCY);
                    }
                    TriggerStore.verifyNotNull(uploadLogger3);
                    Long latency = latencyMillis;
                    uploadLogger3.verboseLog.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    TriggerStore.verifyCreated(triggerStore2.batchUploader);
                    triggerStore2.batchUploader.schedule(latencyMillis);
                }
                return;
            }
            case 21: {
                // Schedules a batch upload with the default latency from config, taking the store
                // from the holder's value.
                TriggerStore triggerStore3 = (TriggerStore) ((ValueHolder) this.target).value;
                TriggerStore.verifyCreated(triggerStore3.batchUploader);
                triggerStore3.batchUploader.schedule(((Long) ConfigKeys.DEFAULT_UPLOAD_LATENCY.get(null)).longValue());
                return;
            }
            default: {
                // Registers a trigger only when the eligibility status is exactly 1. It first
                // cancels any pending delayed task, then starts the work on a new thread. Any
                // other status only logs a warning.
                TriggerStore triggerStore4 = (TriggerStore) this.target;
                SettingsHelper settingsHelper3 = triggerStore4.settingsHelper;
                TriggerStore.verifyReady(settingsHelper3);
                settingsHelper3.checkOnWorkerThread();
                if (settingsHelper3.eligibilityStatus() == 1L) {
                    ViewStore viewStore2 = triggerStore4.viewStore;
                    TriggerStore.verifyInitialized(viewStore2);
                    viewStore2.checkOnWorkerThread();
                    DelayedTask delayedTask = viewStore2.pendingTask;
                    if (delayedTask != null) {
                        delayedTask.cancel();
                    }
                    TriggerStore.verifyInitialized(viewStore2);
                    new Thread(new TaskWorker(viewStore2, 3)).start();
                    return;
                }
                UploadLogger uploadLogger4 = triggerStore4.logger;
                TriggerStore.verifyNotNull(uploadLogger4);
                uploadLogger4.warnLog.log("registerTrigger called but app not eligible");
                return;
            }
        }
    }

    /**
     * General constructor; the caller must pass a target of the type that the kind's branch casts
     * to.
     */
    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 17 and rejects a null reporter at construction rather than when the runnable
     * runs.
     */
    public ActionRunnable(UploadReporter uploadReporter, boolean z) {
        this.kind = 17;
        Objects.requireNonNull(uploadReporter);
        this.target = uploadReporter;
    }

    /**
     * Fixes kind 18 and rejects a null holder at construction.
     */
    public ActionRunnable(ConnectorHolder connectorHolder) {
        this.kind = 18;
        Objects.requireNonNull(connectorHolder);
        this.target = connectorHolder;
    }

    /**
     * Fixes kind 0, the upload initialization branch. Only the controller is stored as the target.
     */
    public ActionRunnable(UploadController uploadController, LoginHolder loginHolder) {
        this.kind = 0;
        Objects.requireNonNull(uploadController);
        this.target = uploadController;
    }
}
