/*
 * Runs on a worker thread, fetches a JSON manifest over HTTP and compares its version_code with
 * the installed version code, posting all UI work to the fragment's handler. Each run makes
 * exactly one post: the update dialog when a newer build with a url is listed, or TaskRunner 16 in
 * every other case, including failures.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import id.sidecity.launcher.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The loading screen's version check, on the fetch worker: reads the update manifest; a newer
 * launcher asks for the update (ApkInstallClickListener), otherwise TaskRunner 16 goes on with
 * the GPU step (argument: whether the check answered).
 */
public final class CheckApkVersionTask implements Runnable {
    public static final String MANIFEST_URL = "https://updates.example/viceside/v2/apk.json";

    public final FragmentActivity owner;
    public final LoadingFragment fragment;
    public final Context context;

    public CheckApkVersionTask(LoadingFragment fragment) {
        this.fragment = fragment;
        this.owner = fragment.getActivity();
        // The activity: the update's dialogs are built on it.
        this.context = owner;
    }

    @Override
    public void run() {
        // Set as soon as the body parses as JSON, so it stays true even if reading the installed
        // version then fails; this lets the next step tell an unreachable or malformed manifest
        // from one that answered.
        boolean answered = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MANIFEST_URL).openConnection();
            // Ten-second connect and read limits keep the worker from hanging; a timeout ends up
            // in the catch like any other failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                JSONObject manifest = new JSONObject(BlurConstants.readStream(in));
                answered = true;
                long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                // A missing version_code counts as 0, so it never beats an installed build;
                // example: 42 against installed 41 asks to update, 41 against 41 goes on.
                if (manifest.optLong("version_code", 0) > installed && manifest.has("url")) {
                    fragment.apkUrl = manifest.getString("url");
                    // Returning here skips TaskRunner 16, so the dialog's buttons decide what
                    // follows.
                    fragment.uiHandler.post(this::askForUpdate);
                    return;
                }
            }
        } catch (Exception e) {
            Log.w("LoadingFragment", "CheckApkVersionTask: " + e);
        }
        fragment.uiHandler.post(new TaskRunner(16, this, answered));
    }

    private void askForUpdate() {
        // The fragment may have been detached while the check ran, and then there is no activity
        // to build the dialog on.
        if (fragment.getActivity() == null) return;
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.launcher_update_title)
                .setMessage(R.string.launcher_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.launcher_update_now, new ApkInstallClickListener(this, 0))
                .setNegativeButton(R.string.launcher_exit, new ApkInstallClickListener(this, 1))
                .show();
    }
}
