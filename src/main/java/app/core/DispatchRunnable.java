package app.core;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.wellalin.online.gui.dialogs.Dialog;

import id.sidecity.launcher.R;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonInstanceManager;

import java.io.File;

import org.webrtc.EglBase;

/**
 * One Runnable whose action is chosen by kind, with target cast to the type that case expects. A
 * mismatched target throws ClassCastException, and kinds outside 0 to 28 run the default case.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // not built: ActivityCompat.a(Activity) (a minified member; no served version has it)
                return;
            case 1:
                AndroidWebkitLibraryPigeonInstanceManager.a((AndroidWebkitLibraryPigeonInstanceManager) target);
                return;
            case 2:
                // not built: AnimationHandler.a(AnimationHandler) (androidx.dynamicanimation) (a minified member; no served version has it)
                return;
            case 3:
                ((EventChannel.EventSink) target).endOfStream();
                return;
            case 4:
                TargetRunner.runOn((RunnableTarget) target);
                return;
            case 5:
                TokenLock tokenLock = (TokenLock) target;
                // The TokenLock must hold a LoginFragment as its target here.
                LoginFragment loginFragment = (LoginFragment) tokenLock.target;
                // A failed integrity check hides the panel, logs, then reports the login failure
                // with no detail.
                loginFragment.hideInfoPanel();
                Log.w("LoginFragment", "Aparelho reprovado pela integridade no login");
                ParcelWriter.notifyLoginFailure(loginFragment, null);
                return;
            case 6:
                // not built: Carousel.a(Carousel) (a minified member; no served version has it)
                return;
            case 7:
                // not built: CarouselLayoutManager.r() (Material carousel) (a minified member; no served version has it)
                return;
            case 8:
                ((ToggleTarget) target).setActive(true);
                return;
            case 9:
                // not built: ComponentActivity.invalidateMenu() (added in androidx.activity 1.4; the build
                // pins 1.2.4, which appcompat 1.3 links with)
                return;
            case 10:
                // not built: ComponentDialog.a(ComponentDialog) (a minified member; no served version has it)
                return;
            case 11:
                // not built: CompositingVideoSinkProvider.a(CompositingVideoSinkProvider) (a minified member; no served version has it)
                return;
            case 12:
                // not built: ConstraintTrackingWorker.a(ConstraintTrackingWorker) (WorkManager) (a minified member; no served version has it)
                return;
            case 13:
                // not built: CoroutineWorker.a(CoroutineWorker) (WorkManager) (a minified member; no served version has it)
                return;
            case 14:
                // not built: CredentialProviderCreatePublicKeyCredentialController.a(...) (credentials-play-services-auth) (a minified member; no served version has it)
                return;
            case 15:
                TaskQueue owner = (TaskQueue) this.target;
                // Drain queued tasks while no task is active
                while (!owner.pendingTasks.isEmpty() && owner.activeTask == null) {
                    owner.pendingTasks.get(0).runnable.run();
                    // A task is removed only after it runs, so one that throws stays at the head
                    // of the queue.
                    owner.pendingTasks.remove(0);
                }
                return;
            case 16:
                // not built: DefaultAnalyticsCollector.Q(DefaultAnalyticsCollector) (a minified member; no served version has it)
                return;
            case 17:
                // not built: DefaultAudioSink.c(DefaultAudioSink) (a minified member; no served version has it)
                return;
            case 18:
                Dialog.c((Dialog) target);
                return;
            case 19:
                DownloadFragment fragment = (DownloadFragment) target;
                // Skip the check when the fragment is detached, because the dialog needs its
                // activity.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    File externalStorage = Environment.getExternalStorageDirectory();
                    StatFs statFs = new StatFs(externalStorage.getPath());
                    // Free bytes are free blocks times block size, e.g. 1000 blocks × 4096 =
                    // 4,096,000 bytes.
                    long bytesAvailable = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                    // Integer division to whole GiB truncates: 2.9 GiB gives 2, so the check below
                    // still fires.
                    long availableBytes = bytesAvailable / 1073741824L;
                    // Two whole GiB or less (anything under 3 GiB) shows a non-cancelable error
                    // instead of enqueuing.
                    if (availableBytes <= 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                        builder.setTitle(R.string.dialog_error);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.dialog_full_storage);
                        builder.setPositiveButton("OK", new DialogClickHandler());
                        builder.show();
                    } else {
                        // With enough space, the request goes onto the shared CacheConstants
                        // instance.
                        CacheConstants.obtain(fragment.appContext).add(new FetchRequest(new ChunkBuffer(fragment, 2, 0), new TokenLock(fragment)));
                    }
                }
                return;
            case 20:
                // not built: DownloadHelper.g(DownloadHelper) (a minified member; no served version has it)
                return;
            case 21:
                DropdownIconHandler iconHandler = (DropdownIconHandler) target;
                boolean isPopupShowing = iconHandler.autoCompleteView.isPopupShowing();
                iconHandler.updateIconState(isPopupShowing);
                // The icon and the stored flag both follow the popup state read once above.
                iconHandler.popupShowing = isPopupShowing;
                return;
            case 22:
                // not built: EglBase10Impl.EglConnection.b(...) (WebRTC) (a minified member; no served version has it)
                return;
            case 23:
                // not built: EglBase14Impl.EglConnection.a(...) (WebRTC) (a minified member; no served version has it)
                return;
            case 24:
                // not built: EglRenderer.f(EglRenderer) (WebRTC) (a minified member; no served version has it)
                return;
            case 25:
                ((EglBase.EglConnection) target).release();
                return;
            case 26:
                // not built: ExtensionWindowBackendApi0.a(Consumer) (androidx.window) (a minified member; no served version has it)
                return;
            case 27:
                // not built: Fragment.d(Fragment) (a minified member; no served version has it)
                return;
            case 28:
                // not built: FrameCapturer.a(FrameCapturer) (flutter-webrtc) (a minified member; no served version has it)
                return;
            // Any kind not listed above, including unexpected values, runs this case.
            default:
                // not built: FullyDrawnReporter.a(FullyDrawnReporter) (a minified member; no served version has it)
                return;
        }
    }
}
