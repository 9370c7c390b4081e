/*
 * Handles the outcome of choosing a server for a HomeFragment, with mode 0 and any other mode
 * taking different paths. Both success paths record the server in UiUtils.selectedServer and, when
 * the host activity is the launcher activity, save its ip, port and tag as preferences. Mode 0
 * then hands an auth task to AuthManager's executor, while other modes refresh the fragment and
 * announce the server name. Errors are always logged; mode 0 then shows them as a message, and
 * other modes trigger a reload.
 */
package app.core;

import android.util.Log;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

public final class ServerSelectCallback implements ServerCallback {
    /**
     * 0 selects the first branch in both callbacks; every other value shares the default branch.
     */
    public final int mode;
    public final HomeFragment fragment;
    public final ServerItem server;

    public ServerSelectCallback(HomeFragment homeFragment, ServerItem serverItem, int mode) {
        this.mode = mode;
        this.fragment = homeFragment;
        this.server = serverItem;
    }

    @Override // app.core.ServerCallback
    public final void onError(String message) {
        HomeFragment homeFragment = this.fragment;
        switch (this.mode) {
            case 0:
                Log.e("MainFragment", "Erro ao selecionar servidor: " + message);
                // Shows the raw error message through the fragment's host.
                CacheConstants.showMessage(homeFragment.host, message);
                return;
            default:
                Log.e("MainFragment", "Erro ao selecionar servidor automaticamente: " + message);
                // Reloads only while the fragment is still added, since the result can come back
                // after it is removed.
                if (homeFragment.isAdded()) {
                    homeFragment.reload();
                    return;
                }
                return;
        }
    }

    @Override // app.core.ServerCallback
    public final void onSuccess() {
        HomeFragment homeFragment = this.fragment;
        ServerItem serverItem = this.server;
        switch (this.mode) {
            case 0:
                UiUtils.selectedServer = serverItem;
                // getActivity returns null once the fragment is detached, which fails the
                // instanceof test and skips saving. The port is stored as text.
                if (homeFragment.getActivity() instanceof LauncherActivity) {
                    ((LauncherActivity) homeFragment.getActivity()).savePref("ip", serverItem.ip);
                    ((LauncherActivity) homeFragment.getActivity()).savePref("port", String.valueOf(serverItem.port));
                    ((LauncherActivity) homeFragment.getActivity()).savePref("serverTag", serverItem.tag);
                }
                AuthManager authManager = homeFragment.authManager;
                ValueHolder2 holder = new ValueHolder2(this, 11);
                SwitchRunnable task = new SwitchRunnable(11, authManager, holder);
                // The task is given authManager and a holder wrapping this callback, and is queued
                // on the shared AuthManager.authExecutor.
                AuthManager.authExecutor.execute(task);
                return;
            default:
                UiUtils.selectedServer = serverItem;
                if (homeFragment.getActivity() instanceof LauncherActivity) {
                    ((LauncherActivity) homeFragment.getActivity()).savePref("ip", serverItem.ip);
                    ((LauncherActivity) homeFragment.getActivity()).savePref("port", String.valueOf(serverItem.port));
                    ((LauncherActivity) homeFragment.getActivity()).savePref("serverTag", serverItem.tag);
                }
                // The UI is touched only when the fragment is added and has a serverPicker;
                // otherwise the preference writes above still stand.
                if (homeFragment.isAdded() && homeFragment.serverPicker != null) {
                    homeFragment.selectedServer = serverItem;
                    homeFragment.updateUi();
                    String name = serverItem.name;
                    // serverPicker is checked again after updateUi, and a null name skips the
                    // message.
                    if (name == null || homeFragment.serverPicker == null) {
                        return;
                    }
                    homeFragment.showMessage(homeFragment.getString(R.string.launcher_selected_server), name, false);
                    return;
                }
                return;
        }
    }
}
