package app.core;

import android.view.View;

import id.sidecity.launcher.R;

/**
 * Kind 0: a server card was tapped. An online server becomes the choice and the list closes;
 * any other says why it can't be played.
 */
public final class ServerClickListener implements View.OnClickListener {
    public final ServerListAdapter adapter;
    public final ServerItem server;
    public final int kind;

    public ServerClickListener(ServerListAdapter adapter, ServerItem server, int kind) {
        this.adapter = adapter;
        this.server = server;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int status = server.getStatus();
        if (status != 0) {
            int message = status == 1 ? R.string.launcher_status_soon : status == 2 ? R.string.launcher_under_maintenance : R.string.launcher_unavailable;
            CacheConstants.showMessage(adapter.context, server.name + ": " + adapter.context.getString(message));
            return;
        }
        UiUtils.selectedServer = server;
        adapter.fragment.goBack();
    }
}
