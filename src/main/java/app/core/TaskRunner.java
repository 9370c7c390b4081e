/*
 * Runnable that carries a branch selector and two untyped operands, so one class can stand in for
 * many posted or executed callbacks. run() switches on kind and casts target and argument to
 * whatever that branch expects, so a kind paired with operands of other types fails with
 * ClassCastException. The larger branches drive a loading screen: they parse a file manifest into
 * a download queue held in static UiUtils state, pick a GPU profile from a preference cache or a
 * layout pass, and step the progress bar. Other branches run a Google login fallback, an audio
 * capture loop whose state and data reach Flutter event sinks, and a forced transport upload that
 * signals a latch.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.wellalin.online.core.movie.MovieMgr;

import id.sidecity.launcher.R;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglRenderer;

public final class TaskRunner implements Runnable {
    /**
     * Chooses the branch in run(); values 0 to 28 are matched explicitly and every other value
     * falls to the default branch.
     */
    public final int kind;
    /**
     * Meaning depends on kind: for example a LoadingFragment for 14 to 15, a RecorderSession for
     * 23, an event-sink handler for 24 to 26.
     */
    public final Object target;
    /**
     * Second operand, again typed by kind: a latch, a callback, a JSON string, a Boolean, a chunk
     * of audio bytes or an exception.
     */
    public final Object argument;

    public TaskRunner(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Reports whether file resolves, after canonicalisation (".." and symlinks resolved), to a
     * path strictly inside root; root itself does not count, because the match needs the trailing
     * separator.
     */
    private static boolean isWithinRoot(String root, File file) {
        try {
            String base = new File(root).getCanonicalPath();
            String candidate = file.getCanonicalPath();
            // The separator guard stops sibling names from matching: with base "/data/files", a
            // candidate "/data/files2/x" fails against prefix "/data/files/", while
            // "/data/files/x" passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return candidate.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside, so the caller
            // skips it.
            return false;
        }
    }

    @Override
    public final void run() {
        int index; String stringValue;
        switch (this.kind) {
            case 0:
                EglRenderer.c((EglRenderer) this.target, (CountDownLatch) this.argument);
                return;
            case 1:
                ((ActionHandler) ((Map.Entry) this.target).getKey()).handle((ActionEvent) this.argument);
                return;
            case 2:
                // not built: ExtensionEmbeddingBackend.SplitListenerWrapper.a (a minified member of androidx.window)
                return;
            case 3:
                ((ActivityHost) this.target).onIntent((Intent) this.argument);
                return;
            case 4:
                // not built: FirebaseMessaging.l and a() (minified members; Firebase Messaging is not served)
                return;
            case 5:
                FlutterFirebaseCorePlugin.j((String) this.target, (TaskCompletion) this.argument);
                return;
            case 6:
                FlutterFirebasePluginRegistry.b((CrashSetup) this.target, (TaskCompletion) this.argument);
                return;
            case 7:
                // not built: FragmentStrictMode.b (a minified member of androidx.fragment's strict mode)
                return;
            case 8:
                // not built: FragmentStrictMode.a (a minified member of androidx.fragment's strict mode)
                return;
            case 9:
                // A user cancellation ends the flow with an error callback; any other credential
                // failure switches to the legacy sign-in intent.
                boolean cancelled = ((GetCredentialException) this.target) instanceof GetCredentialCancellationException;
                LoginCallback loginCallback = (LoginCallback) this.argument;
                if (cancelled) {
                    loginCallback.onError("Login cancelado");
                } else {
                    Log.d("LoginFragment", "Credential Manager falhou, ativando fallback legado");
                    LoginFragment loginFragment = (LoginFragment) loginCallback.fragment;
                    // The fallback runs only while the fragment is attached to an activity, since
                    // requireContext() below would throw otherwise.
                    if (loginFragment.getActivity() != null) {
                        loginFragment.showAuthenticating("Abrindo seletor de conta");
                        // pendingAction is set before launching so the launcher's result handling
                        // can find it; it is cleared again if the launch throws.
                        loginFragment.pendingAction = new DelayedAction(loginFragment, 13);
                        try {
                            Intent intent = loginFragment.signInHelper.getSignInIntent(loginFragment.requireContext());
                            loginFragment.loginLauncher.launch(intent);
                        } catch (Exception e) {
                            // Any failure to build or launch the intent resets the UI: the info
                            // panel is hidden, the pending action is dropped and a toast is shown.
                            Log.e("LoginFragment", "Falha ao iniciar login legado", e);
                            loginFragment.hideInfoPanel();
                            loginFragment.pendingAction = null;
                            loginFragment.showToast("Erro ao fazer login com Google");
                        }
                    }
                }
                return;
            case 10:
                TokenResult tokenResultRequest = (TokenResult) this.target;
                TaskCompletion taskCompletion2 = (TaskCompletion) this.argument;
                try {
                    // The completion is settled either way: the fetched value on success, or the
                    // thrown exception, so a waiter on its task never hangs because of this
                    // branch.
                    taskCompletion2.setResult(tokenResultRequest.fetch());
                } catch (Exception e) {
                    taskCompletion2.setException(e);
                }
                return;
            case 11:
                ViewGroup container = (ViewGroup) this.target;
                View currentView = (View) this.argument;
                // Fades the current view to transparent over 180 ms; FadeOutListener receives both
                // the container and the view to act on when the animation ends.
                currentView.animate().alpha(0f).setDuration(180).setListener(new FadeOutListener(container, currentView)).start();
                return;
            case 12:
                JavaScriptChannel.a((JavaScriptChannel) this.target, (String) this.argument);
                return;
            case 13:
                // not built: JobInfoSchedulerService.k (a minified member of datatransport, not served)
                return;
            case 14:
                // The argument is the manifest JSON text; with no context the whole branch does
                // nothing and no follow-up task is posted.
                stringValue = (String) this.argument;
                LoadingFragment loadingFragment = (LoadingFragment) this.target;
                Handler handler = loadingFragment.uiHandler;
                Context context = loadingFragment.context;
                if (context != null) {
                    JsonReader2 reader = null;
                    try {
                        reader = new JsonReaderFactory().createReader(stringValue);
                        // The download queue is replaced on each run, so entries from an earlier
                        // check never carry over.
                        UiUtils.pendingItems = new ArrayList<>();
                        // Cache of previously recorded hashes, looked up below by the entry's
                        // relative path.
                        HashMap<String, String> shaCache = UiUtils.readLocalRecords(context);
                        String destinationRoot = UiUtils.getFilesDirPath(context);
                        // Walks top-level tokens until the closing brace, descending only into a
                        // "files" array; each object in it is one candidate file.
                        while (reader.nextToken() != JsonToken.END_OBJECT) {
                            if ("files".equals(reader.currentName()) && reader.nextToken() == JsonToken.START_ARRAY) {
                                while (reader.nextToken() != JsonToken.END_ARRAY) {
                                    if (((JsonTokenReader) reader).currentToken == JsonToken.START_OBJECT) {
                                        String url = null;
                                        String path = null;
                                        String absolutePath = null;
                                        long size = 0;
                                        String sha = null;
                                        String gpu = null;
                                        while (reader.nextToken() != JsonToken.END_OBJECT) {
                                            String fieldName = reader.currentName();
                                            // Tokens with no field name carry no key and are
                                            // skipped.
                                            if (fieldName == null) {
                                                continue;
                                            }
                                            // Moves from the field name onto its value, so each
                                            // case below reads currentToken as that field's value.
                                            reader.nextToken();
                                            switch (fieldName) {
                                                case "gpu":
                                                    if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_STRING) {
                                                        gpu = reader.getText();
                                                    }
                                                    break;
                                                case "path":
                                                    if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_STRING) {
                                                        path = reader.getText();
                                                        absolutePath = destinationRoot + path;
                                                    }
                                                    break;
                                                case "sha":
                                                    if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_STRING) {
                                                        sha = reader.getText();
                                                    }
                                                    break;
                                                case "url":
                                                    if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_STRING) {
                                                        url = reader.getText();
                                                    }
                                                    break;
                                                case "size":
                                                    // Size is accepted as a quoted string or a JSON
                                                    // integer; an unparsable string is logged and size
                                                    // stays 0.
                                                    if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_STRING) {
                                                        try {
                                                            size = Long.parseLong(reader.getText());
                                                        } catch (NumberFormatException e) {
                                                            Log.e("LoadingFragment", "Erro ao converter size: " + reader.getText());
                                                        }
                                                    } else if (((JsonTokenReader) reader).currentToken == JsonToken.VALUE_NUMBER_INT) {
                                                        size = reader.getLongValue();
                                                    }
                                                    break;
                                            }
                                        }
                                        // Entries lacking path, url or gpu are dropped; sha and
                                        // size may be absent.
                                        if (absolutePath != null && url != null && gpu != null) {
                                            boolean needDownload = true;
                                            File targetFile = new File(absolutePath);
                                            // Rejects paths whose canonical form leaves
                                            // destinationRoot, such as one built from a path
                                            // containing "../".
                                            if (!isWithinRoot(destinationRoot, targetFile)) {
                                                Log.w("LoadingFragment", "Caminho ignorado: " + path);
                                                continue;
                                            }
                                            String fileName = targetFile.getName();
                                            // Settings files are only fetched when missing, never overwritten
                                            if (fileName.equals("settings.ini") || fileName.equals("settings.json") || fileName.equals("gta_sa.set") || fileName.equals("viceside.set")) {
                                                if (!targetFile.exists()) {
                                                    // A missing settings file is queued only when its
                                                    // gpu tag matches the current GPU profile or is
                                                    // "all"; any other profile's copy is ignored.
                                                    if (!gpu.equals(CacheConstants.currentGpu) && !gpu.equals("all")) {
                                                        continue;
                                                    }
                                                    FileEntry fileEntry = new FileEntry(url, absolutePath, (int) size, path, sha);
                                                    UiUtils.pendingItems.add(fileEntry);
                                                    Log.i("File", targetFile.getName());
                                                }
                                                continue;
                                            }
                                            // A file on disk whose length equals the manifest size
                                            // is provisionally current; for example, 1024 bytes on
                                            // disk with "size": 1024 clears needDownload.
                                            if (targetFile.exists() && targetFile.length() == size) {
                                                needDownload = false;
                                            }
                                            // A size match is overridden when the manifest gives a
                                            // sha and the cached hash is absent or differs
                                            // ignoring case; cached "ab" against manifest "AB"
                                            // still counts as current.
                                            if (!needDownload && sha != null && !sha.isEmpty()) {
                                                String cachedSha = shaCache.get(path);
                                                if (cachedSha == null || !cachedSha.equalsIgnoreCase(sha)) {
                                                    needDownload = true;
                                                }
                                            }
                                            if (needDownload && path != null) {
                                                // The listed viceside texture and animation paths
                                                // are queued whatever their gpu tag; every other
                                                // file needs a tag of the current GPU or "all".
                                                if (path.equals("texdb/viceside/viceside.txt") || path.equals("texdb/viceside/viceside.etc.toc") || path.equals("texdb/viceside/viceside.etc.tmb") || path.equals("texdb/viceside/viceside.etc.dat") || path.equals("texdb/viceside.img") || path.equals("anim/viceside.ifp") || gpu.equals(CacheConstants.currentGpu) || gpu.equals("all")) {
                                                    Log.i("File", absolutePath);
                                                    FileEntry fileEntry = new FileEntry(url, absolutePath, (int) size, path, sha);
                                                    UiUtils.pendingItems.add(fileEntry);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // With nothing to fetch, the manifest text is stored locally and
                        // concurrency is set to 1; otherwise downloads may run 3 at a time.
                        if (UiUtils.pendingItems.isEmpty()) {
                            UiUtils.writeLocalFile(context, stringValue);
                            UiUtils.maxConcurrent = 1;
                        } else {
                            UiUtils.maxConcurrent = 3;
                        }
                        reader.close();
                        // The next loading step is posted to the UI handler only after the queue
                        // and concurrency are settled.
                        handler.post(new ReloadTask(loadingFragment, 0));
                    } catch (IOException e) {
                        Log.e("LoadingFragment", "CheckData: IOException durante parsing do JSON - " + e.getMessage());
                        e.printStackTrace();
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception closeError) {
                            }
                        }
                        // On a parse failure the reader is closed quietly and a cleanup task is
                        // posted instead of the reload.
                        handler.post(new CleanupRunnable(context, 4));
                    }
                }
                return;
            case 15:
                SecurityGuard.Policy policy = (SecurityGuard.Policy) this.argument;
                LoadingFragment myLoad = (LoadingFragment) this.target;
                // The policy argument is not read here; this step sets progress to 90, runs
                // cleanup kind 5 on the shared executor, then schedules reload kind 2.
                myLoad.setProgress(90);
                CleanupTask task = new CleanupTask(5);
                SecurityGuard.executor.execute(task);
                // A Handler built without a looper binds to the current thread's Looper, so this
                // branch must run on a thread that has one; the reload fires 1200 ms later.
                new Handler().postDelayed(new ReloadTask(myLoad, 2), 1200);
                return;
            case 16:
                CheckApkVersionTask versionCheck = (CheckApkVersionTask) this.target;
                // Nothing happens once the version-check task has lost its owner.
                if (versionCheck.owner == null) {
                    return;
                }
                LoadingFragment loadingFragment2 = versionCheck.fragment;
                // Stops if the fragment is detached, removing, or its activity is gone or
                // finishing, so no progress or layout work touches a dead UI.
                if (loadingFragment2.getActivity() == null || loadingFragment2.getActivity().isFinishing() || loadingFragment2.isRemoving() || !loadingFragment2.isAdded()) {
                    return;
                }
                Boolean.TRUE.equals((Boolean) this.argument);
                loadingFragment2.setProgress(30);
                if (loadingFragment2.context == null) {
                    return;
                }
                loadingFragment2.setProgress(35);
                // A previously detected GPU profile is read from private preferences "gpuCache2";
                // when present, detection is skipped and loading continues from 45%.
                String cachedGpu2 = loadingFragment2.context.getSharedPreferences("gpuCache2", 0).getString("gpu", null);
                if (cachedGpu2 != null) {
                    CacheConstants.currentGpu = cachedGpu2;
                    loadingFragment2.setProgress(45);
                    loadingFragment2.continueLoading();
                } else {
                    ConstraintLayout mainLayout = (ConstraintLayout) loadingFragment2.rootView.findViewById(R.id.main_layout);
                    // Detection needs measured bounds: if the layout already has a nonzero size it
                    // runs now, otherwise a global layout listener defers it to the first layout
                    // pass.
                    if (mainLayout != null && mainLayout.getWidth() > 0 && mainLayout.getHeight() > 0) {
                        loadingFragment2.detectGpu(mainLayout);
                    } else if (mainLayout != null) {
                        // When main_layout is not found, neither path runs and loading does not
                        // advance from this branch.
                        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(loadingFragment2, mainLayout));
                    }
                }
                return;
            case 17:
                // not built: LocationManagerCompat.a (a minified member of androidx.core)
                return;
            case 18:
                MovieMgr.resolveAndPlay((MovieMgr) this.target, (String) this.argument);
                return;
            case 19:
                // not built: MultiInstanceInvalidationClient$callback$1.O (a minified member of androidx.room)
                return;
            case 20:
                // not built: NetworkTypeObserver.a (a minified member of media3)
                return;
            case 21:
                // not built: OfflineLicenseHelper.b (a minified member of media3)
                return;
            case 22:
                // not built: PreloadMediaSource.e (a minified member of media3)
                return;
            case 23:
                // Runs the whole capture session on the calling thread: setup, then a
                // read-and-encode loop until the session reports inactive.
                RecorderSession rep = (RecorderSession) this.target;
                RecordingCallbacks callbacks = (RecordingCallbacks) rep.callbacks;
                CountDownLatch latch = (CountDownLatch) this.argument;
                try {
                    AudioSource source = (AudioSource) rep.getSource();
                    AudioParams params = (AudioParams) rep.config;
                    EncoderPair pair = source.createEncoder(params, rep);
                    AudioEncoder encoder = (AudioEncoder) pair.first;
                    MediaFormat format = (MediaFormat) pair.second;
                    // The recorder is built from the same params used to create the encoder, along
                    // with the encoder's MediaFormat.
                    rep.recorder = new AudioRecorder(params, format);
                    ((AudioRecorder) rep.recorder).audioRecord.startRecording();
                    rep.encoder = encoder;
                    KotlinChecks.checkNotNull(rep.encoder);
                    ((AudioEncoder) rep.encoder).start();
                    ((AtomicBoolean) rep.recording).set(true);
                    ((AtomicBoolean) rep.paused).set(false);
                    ((Semaphore) rep.pauseLock).release();
                    // RECORD is reported only after the recorder and encoder have both started and
                    // the flags are set.
                    callbacks.stateListener.onStateChanged(RecordState.RECORD);
                    // Releases the thread that started the session once setup succeeds, while this
                    // loop keeps running.
                    latch.countDown();
                    while (rep.isActive()) {
                        AudioEncoder pausedEncoder = null;
                        // While paused, PAUSE is reported and the thread blocks on pauseLock until
                        // another permit is released.
                        if (rep.encoder != null && ((AtomicBoolean) rep.paused).get()) {
                            pausedEncoder = (AudioEncoder) rep.encoder;
                        }
                        if (pausedEncoder != null) {
                            callbacks.stateListener.onStateChanged(RecordState.PAUSE);
                            ((Semaphore) rep.pauseLock).acquire();
                        } else {
                            AudioRecorder recorder = (AudioRecorder) rep.recorder;
                            KotlinChecks.checkNotNull(recorder);
                            byte[] chunk = recorder.read();
                            // Empty reads are skipped, so the encoder only ever receives non-empty
                            // chunks.
                            if (chunk.length == 0) {
                                continue;
                            }
                            AudioEncoder activeEncoder = (AudioEncoder) rep.encoder;
                            KotlinChecks.checkNotNull(activeEncoder);
                            activeEncoder.encode(chunk);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, in setup or in the loop, is reported once through the error
                    // callback.
                    callbacks.onError(e);
                } finally {
                    // Counting down again releases the starter even when setup throws before the
                    // first countDown; the session is released on every exit path.
                    latch.countDown();
                    rep.release();
                }
                return;
            case 24:
                AudioStreamHandler streamHandler = (AudioStreamHandler) this.target;
                EventChannel.EventSink audioSink = streamHandler.eventSink;
                // With no Flutter listener attached the sink is null and the audio chunk is
                // dropped.
                if (audioSink != null) {
                    audioSink.success((byte[]) this.argument);
                }
                return;
            case 25:
                AmplitudeStreamHandler stateHandler = (AmplitudeStreamHandler) this.target;
                EventChannel.EventSink stateSink = stateHandler.eventSink;
                if (stateSink != null) {
                    // Sends the state's value field, not the enum, since the event channel carries
                    // that value.
                    stateSink.success(((RecordState) this.argument).value);
                }
                return;
            case 26:
                AmplitudeStreamHandler errorHandler = (AmplitudeStreamHandler) this.target;
                EventChannel.EventSink errorSink = errorHandler.eventSink;
                if (errorSink != null) {
                    Exception ex = (Exception) this.argument;
                    // Errors go out with code "-1", the exception message and the exception as
                    // details; without a listener they are dropped.
                    errorSink.error("-1", ex.getMessage(), ex);
                }
                return;
            case 27:
                // The latch argument is counted down after the try, whether the upload ran, was
                // skipped or threw, so its waiter is always released.
                ForcedEventSender sender = (ForcedEventSender) this.target;
                try {
                    TransportHandle transport = sender.transport;
                    Priority priority = Priority.HIGHEST;
                    if (transport instanceof TransportEncoder) {
                        // The transport context is copied at HIGHEST priority before being handed
                        // to the registry's uploader.
                        InstanceUtils transportContext = ((TransportEncoder) transport).transportContext.withPriority(priority);
                        TransportRegistry.getInstance().uploader.upload(transportContext, 1);
                    } else {
                        String tag = CacheConstants.logTag("ForcedSender");
                        // Level 5 is Log.WARN, so the mismatch is logged only when warnings are
                        // enabled for this tag.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport));
                        }
                    }
                } catch (Exception e) {
                }
                ((CountDownLatch) this.argument).countDown();
                return;
            case 28:
                // not built: ResourcesCompat.FontCallback.a (a minified member of androidx.core)
                return;
            default:
                // not built: SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a (a minified member of androidx.window)
                return;
        }
    }
}
