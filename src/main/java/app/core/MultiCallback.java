package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Completion of a launcher download; kind 5 is the APK of the loading screen's update
 * (folder/viceside.apk): when it is done the system installer opens on it, an error goes to lock.
 */
public final class MultiCallback implements DownloadListener {
    public final int kind;
    public final TokenLock lock;
    public final String folder;
    public final boolean flag;

    public MultiCallback(int kind, TokenLock lock, String folder, boolean flag) {
        this.kind = kind;
        this.lock = lock;
        this.folder = folder;
        this.flag = flag;
    }

    @Override
    public void onDownloadComplete() {
        Context context = ((CheckApkVersionTask) lock.target).context;
        try {
            Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(folder, "viceside.apk"));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        } catch (RuntimeException e) {
            lock.onError(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onError(String message) {
        lock.onError(message);
    }
}
