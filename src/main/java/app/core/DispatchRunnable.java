package app.core;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController;
import androidx.dynamicanimation.animation.AnimationHandler;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.cloudwebrtc.webrtc.record.FrameCapturer;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.wellalin.online.gui.dialogs.Dialog;

import id.sidecity.launcher.R;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonInstanceManager;

import java.io.File;

import org.webrtc.EglBase;
import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;
import org.webrtc.EglRenderer;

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
                ActivityCompat.a((Activity) target);
                return;
            case 1:
                AndroidWebkitLibraryPigeonInstanceManager.a((AndroidWebkitLibraryPigeonInstanceManager) target);
                return;
            case 2:
                AnimationHandler.a((AnimationHandler) target);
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
                Carousel.a((Carousel) target);
                return;
            case 7:
                ((CarouselLayoutManager) target).r();
                return;
            case 8:
                ((ToggleTarget) target).setActive(true);
                return;
            case 9:
                ((ComponentActivity) target).invalidateMenu();
                return;
            case 10:
                ComponentDialog.a((ComponentDialog) target);
                return;
            case 11:
                CompositingVideoSinkProvider.a((CompositingVideoSinkProvider) target);
                return;
            case 12:
                ConstraintTrackingWorker.a((ConstraintTrackingWorker) target);
                return;
            case 13:
                CoroutineWorker.a((CoroutineWorker) target);
                return;
            case 14:
                CredentialProviderCreatePublicKeyCredentialController.a((CredentialProviderCreatePublicKeyCredentialController) target);
                return;
            case 15:
                TaskQueue owner = (TaskQueue) this.target;
                // Drain queued tasks while no task is active
                while (!owner.pendingTasks.isEmpty() && owner.activeTask == null) {
                    ((QueuedTask) owner.pendingTasks.get(0)).runnable.run();
                    // A task is removed only after it runs, so one that throws stays at the head
                    // of the queue.
                    owner.pendingTasks.remove(0);
                }
                return;
            case 16:
                DefaultAnalyticsCollector.Q((DefaultAnalyticsCollector) target);
                return;
            case 17:
                DefaultAudioSink.c((DefaultAudioSink) target);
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
                DownloadHelper.g((DownloadHelper) target);
                return;
            case 21:
                DropdownIconHandler popUpWindow = (DropdownIconHandler) target;
                boolean isPopupShowing = popUpWindow.autoCompleteView.isPopupShowing();
                popUpWindow.updateIconState(isPopupShowing);
                // The icon and the stored flag both follow the popup state read once above.
                popUpWindow.popupShowing = isPopupShowing;
                return;
            case 22:
                EglBase10Impl.EglConnection.b((EglBase10Impl.EglConnection) target);
                return;
            case 23:
                EglBase14Impl.EglConnection.a((EglBase14Impl.EglConnection) target);
                return;
            case 24:
                EglRenderer.f((EglRenderer) target);
                return;
            case 25:
                ((EglBase.EglConnection) target).release();
                return;
            case 26:
                ExtensionWindowBackendApi0.a((Consumer) target);
                return;
            case 27:
                Fragment.d((Fragment) target);
                return;
            case 28:
                FrameCapturer.a((FrameCapturer) target);
                return;
            // Any kind not listed above, including unexpected values, runs this case.
            default:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                return;
        }
    }
}
