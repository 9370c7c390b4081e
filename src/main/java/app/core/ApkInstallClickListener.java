/*
 * Handles the buttons of the dialogs in an APK update flow, with the branch fixed by mode at
 * construction. Mode 0 checks the permission to install unknown apps. Without that permission it
 * shows a prompt whose positive button is a new listener in mode 2. With it, it swaps the loading
 * screen for a download area, configures the shared download client and downloads fragment.apkUrl
 * into the app's external files directory, reporting through a TokenLock that wraps the owner.
 * Mode 1 closes the app's activities, and any other mode opens the settings screen where the
 * permission is granted.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import id.sidecity.launcher.R;

import java.io.File;

public final class ApkInstallClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick: 0 runs the install check and download, 1 closes the activities,
     * and any other value opens the install-permission settings.
     */
    public final int mode;
    public final CheckApkVersionTask owner;

    public ApkInstallClickListener(CheckApkVersionTask owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                CheckApkVersionTask owner = this.owner;
                Context context = owner.context;
                // Stays false for a null context. Below Android O no query is made, so it stays
                // true, and a Throwable from the query also leaves it true.
                boolean canInstall = false;
                if (context != null) {
                    canInstall = true;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            canInstall = context.getPackageManager().canRequestPackageInstalls();
                        }
                    } catch (Throwable t) {
                    }
                }
                // Without permission nothing is downloaded; the prompt's positive button re-enters
                // this class in mode 2.
                if (!canInstall) {
                    if (context != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.dialog_install_package));
                        builder.setMessage(context.getString(R.string.dialog_install_package_message));
                        builder.setPositiveButton(context.getString(R.string.config), new ApkInstallClickListener(owner, 2));
                        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new CancelClickListener());
                        builder.show();
                        return;
                    }
                    return;
                }
                LoadingFragment fragment = owner.fragment;
                String apkUrl = fragment.apkUrl;
                if (context == null) {
                    return;
                }
                File apkFolder = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, so there is
                // no target folder for the download.
                if (apkFolder == null) {
                    Log.e("LoadingFragment", "CheckApkVersionTask.startApkDownload: Erro ao acessar diretório privado do aplicativo (apkFolder é null).");
                    Toast.makeText(context, "Erro ao acessar diretório privado do aplicativo", Toast.LENGTH_SHORT).show();
                    return;
                }
                View view = fragment.rootView;
                // The screen swap only runs when the fragment has a root view; the download below
                // starts either way.
                if (view != null) {
                    View loadingBg = view.findViewById(R.id.loading_bg);
                    View loadingArea = fragment.rootView.findViewById(R.id.loading_area);
                    View apkBg = fragment.rootView.findViewById(R.id.apk_bg);
                    View apkArea = fragment.rootView.findViewById(R.id.apk_area);
                    apkBg.setVisibility(View.VISIBLE);
                    apkBg.setAlpha(0.0f);
                    // apk_bg fades in over 500 ms while loading_area fades out over 250 ms, and
                    // each ViewEndAction runs once its own animation ends.
                    apkBg.animate().alpha(1.0f).setDuration(500L).withEndAction(new ViewEndAction(loadingBg, 0)).start();
                    loadingArea.animate().alpha(0.0f).setDuration(250L).withEndAction(new ViewEndAction(loadingArea, 1)).start();
                    apkArea.setVisibility(View.VISIBLE);
                    UiUtils.slideInView(apkArea, 200, 0, 16);
                    fragment.updateProgress(0, 0);
                }
                // The APK always uses the same file name, so an older copy is removed first; a
                // failed delete is only logged, and the download still goes ahead.
                File fileApk = new File(apkFolder, "viceside.apk");
                if (fileApk.exists() && !fileApk.delete()) {
                    Log.w("LoadingFragment", "Nao foi possivel apagar APK antigo: " + fileApk.getAbsolutePath());
                }
                HttpConnection httpStack = new HttpConnection();
                // These values are written into the HttpClientFactory singleton, so the 20-second
                // timeouts, user agent, HTTP stack and helper persist for any other code that
                // reads that instance.
                int timeout = 20000;
                HttpClientFactory config = HttpClientFactory.INSTANCE;
                config.readTimeout = timeout;
                config.connectTimeout = timeout;
                config.userAgent = "PRDownloader";
                config.httpClient = httpStack;
                config.dbHelper = new DelayedAction(context, 7);
                ((ExecutorSupplier) DownloadExecutors.getInstance().executorProvider).backgroundExecutor.execute(new DownloaderTask(1));
                RequestRegistry.initialize();
                String saveFolder = apkFolder.getAbsolutePath();
                TokenLock downloadCallback = new TokenLock(owner);
                File folder = new File(saveFolder);
                // If the folder is missing and can't be created, the error goes to the callback
                // and no request is made.
                if (!folder.exists() && !folder.mkdirs()) {
                    downloadCallback.onError("Não foi possível criar o diretório para o APK.");
                    return;
                }
                // The request gets the URL, the folder and the fixed file name. Progress goes
                // through a LoginCallback around the same TokenLock that MultiCallback reports
                // completion to.
                ParseOptions request = new ParseOptions(11);
                request.url = apkUrl;
                request.dirPath = saveFolder;
                request.fileName = "viceside.apk";
                HttpRequest downloadBuilder = request.build();
                downloadBuilder.progressListener = new LoginCallback(downloadCallback, 4);
                downloadBuilder.start(new MultiCallback(5, downloadCallback, saveFolder, false));
                return;
            // Mode 1 dismisses the dialog and then finishes this activity and those below it in
            // the task that share its affinity; with no attached activity it only dismisses.
            case 1:
                CheckApkVersionTask owner2 = this.owner;
                owner2.getClass();
                dialog.dismiss();
                Fragment fragment2 = owner2.fragment;
                if (fragment2.getActivity() != null) {
                    fragment2.getActivity().finishAffinity();
                    return;
                }
                return;
            // Any other mode opens the per-app unknown-sources settings for this package through a
            // package: URI. It does nothing if the context is null or the fragment has no
            // activity.
            default:
                CheckApkVersionTask owner3 = this.owner;
                Fragment fragment3 = owner3.fragment;
                fragment3.getClass();
                Context context2 = owner3.context;
                if (context2 == null || fragment3.getActivity() == null) {
                    return;
                }
                Intent permissionIntent = new Intent();
                permissionIntent.setAction("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                permissionIntent.setData(Uri.fromParts("package", context2.getPackageName(), null));
                fragment3.startActivity(permissionIntent);
                return;
        }
    }
}
