package app.core;

import java.util.ArrayList;

import id.sidecity.launcher.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A launcher callback by kind: 8 the Google sign-in of a LoginFragment (errors shown on it),
 * 11 the server list of a ServerListFragment (kept in UiUtils.items and shown), 4 the progress of
 * the loading screen's APK download (fragment: the TokenLock of its CheckApkVersionTask).
 */
public final class LoginCallback extends LoginHolder implements Callback<ArrayList<ServerItem>>, DownloadListener {
    public final int kind;
    /** The API client a signed-out disconnect reaches (ActionRunnable 12). */
    public Object client;

    public LoginCallback(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onError(String message) {
        if (fragment instanceof LoginFragment) ((LoginFragment) fragment).onError(message);
    }

    @Override
    public void onProgress(long downloadedBytes, long totalBytes) {
        if (kind == 4 && ((TokenLock) fragment).target instanceof CheckApkVersionTask) {
            ((CheckApkVersionTask) ((TokenLock) fragment).target).fragment.updateProgress((int) (downloadedBytes >> 10), (int) (totalBytes >> 10));
        }
    }

    @Override
    public void onResponse(Call<ArrayList<ServerItem>> call, Response<ArrayList<ServerItem>> response) {
        ServerListFragment list = (ServerListFragment) fragment;
        if (!list.isAdded()) return;
        if (!response.isSuccessful() || response.body() == null) {
            CacheConstants.showMessage(list.context, list.context.getString(R.string.error_server_list_load_failed));
            return;
        }
        UiUtils.items = response.body();
        list.showServers(UiUtils.items);
        list.updateOnlineCount();
    }

    @Override
    public void onFailure(Call<ArrayList<ServerItem>> call, Throwable error) {
        ServerListFragment list = (ServerListFragment) fragment;
        if (list.isAdded()) CacheConstants.showMessage(list.context, AuthManager.describeNetworkError(error));
    }
}
