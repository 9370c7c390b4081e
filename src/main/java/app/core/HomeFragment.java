/*
 * Builds the launcher home screen, wires its buttons, and shows the stored profile and the chosen
 * server's player counts. Account text comes from AuthManager's storage, which reload refreshes
 * through fetchProfile. Counts come from ConnectionDiagnostics: a ViceMainCounts callback
 * refreshes them and updateCounts reads them back. Play and onResume both go through selectServer
 * with a ServerSelectCallback, using mode 0 to play and mode 1 to show a newly chosen server. The
 * UI methods return early while rootView is null, and the fetchProfile callbacks check isAdded
 * before touching the fragment.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellalin.online.core.ConnectionDiagnostics;
import com.wellalin.online.core.DialogClientSettingsCommonFragment;
import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

import java.util.regex.Pattern;

/**
 * The launcher's home: the signed-in account, the chosen server with its live counts, play,
 * reload, sign-out, exit and the client settings.
 */
public class HomeFragment extends Fragment {
    /** A player name: 3 to 24 letters, digits or underscores. */
    public static final Pattern VALIDATION_PATTERN = Pattern.compile("^[A-Za-z0-9_]{3,24}$");

    public AuthManager authManager;
    public Context context;
    public Context host;
    public View serverPicker;
    public ServerItem selectedServer;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        context = requireContext();
        host = requireActivity();
        authManager = AuthManager.getInstance(context);
        serverPicker = rootView.findViewById(R.id.server_picker);
        serverPicker.setOnClickListener(v -> openServerList());
        rootView.findViewById(R.id.play_btn).setOnClickListener(v -> play());
        rootView.findViewById(R.id.reload_btn).setOnClickListener(v -> reload());
        // Sign-out and exit share one listener class, told apart by the second argument: 0 for
        // sign-out, 1 for exit.
        rootView.findViewById(R.id.sign_out_btn).setOnClickListener(new SignOutClickListener(this, 0));
        rootView.findViewById(R.id.exit_btn).setOnClickListener(new SignOutClickListener(this, 1));
        rootView.findViewById(R.id.settings_btn).setOnClickListener(v -> new DialogClientSettingsCommonFragment().show(getChildFragmentManager(), "settings"));
        // updateUi runs first with whatever is already stored, so the screen is filled before
        // reload's network answers arrive.
        updateUi();
        reload();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A server chosen in the list is selected on the API (mode 1 shows it when done).
        ServerItem chosen = UiUtils.selectedServer;
        // The identity check skips a server that is already shown, so coming back to this screen
        // does not select it again.
        if (chosen != null && chosen != selectedServer) {
            authManager.selectServer(chosen.tag, new ServerSelectCallback(this, chosen, 1));
        }
    }

    /** Profile and counts again from the servers. */
    public final void reload() {
        authManager.fetchProfile(new ProfileCallback() {
            @Override
            public void onSuccess() {
                // isAdded guards against an answer that arrives after the fragment has left its
                // activity, when getString and the views could no longer be used.
                if (isAdded()) updateUi();
            }

            @Override
            public void onError(String message) {
                if (isAdded()) showMessage(getString(R.string.launcher_home_error), message, true);
            }
        });
        if (selectedServer != null) {
            ConnectionDiagnostics.refreshServerCounts(context, selectedServer.ip, selectedServer.port, new ViceMainCounts(this));
        }
    }

    public final void updateUi() {
        if (rootView == null) return;
        // A missing or empty stored name shows as "-", and a missing email shows as empty text.
        String name = authManager.storage.getString("user_name", null);
        ((TextView) rootView.findViewById(R.id.profile_name)).setText(name != null && !name.isEmpty() ? name : "-");
        ((TextView) rootView.findViewById(R.id.profile_email)).setText(authManager.storage.getString("user_email", ""));
        ((TextView) rootView.findViewById(R.id.server_name)).setText(selectedServer != null ? selectedServer.name : getString(R.string.launcher_choose_server));
        // The chosen server's counts (at most one query every ten seconds).
        if (selectedServer != null) {
            ConnectionDiagnostics.refreshServerCounts(context, selectedServer.ip, selectedServer.port, new ViceMainCounts(this));
        }
        updateCounts();
    }

    public final void updateCounts() {
        if (rootView == null) return;
        // A capacity of 0 or less means no counts are known, so the line is cleared instead of
        // formatted.
        int capacity = ConnectionDiagnostics.serverCapacity();
        ((TextView) rootView.findViewById(R.id.server_counts)).setText(capacity > 0
                ? getString(R.string.launcher_counts, ConnectionDiagnostics.serverPlayers(), capacity) : "");
    }

    /** A short message under the server card; errors in red. */
    public final void showMessage(String title, String text, boolean error) {
        if (rootView == null) return;
        TextView message = rootView.findViewById(R.id.home_message);
        message.setText(title + " " + text);
        // Errors use a light red (0xFFFF6B6B) and other messages a light green (0xFFB9F6CA), both
        // fully opaque.
        message.setTextColor(error ? 0xFFFF6B6B : 0xFFB9F6CA);
        message.setVisibility(View.VISIBLE);
    }

    public final void confirmExit() {
        new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.launcher_exit_confirm)
                .setPositiveButton(R.string.launcher_exit, (d, w) -> requireActivity().finishAffinity())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Play: the chosen server is selected again (mode 0), then the play request runs. */
    private void play() {
        // With no server chosen yet, play opens the server list instead.
        if (selectedServer == null) {
            openServerList();
            return;
        }
        authManager.selectServer(selectedServer.tag, new ServerSelectCallback(this, selectedServer, 0));
    }

    private void openServerList() {
        // The list replaces fragment_container only inside LauncherActivity and does nothing
        // elsewhere. Because of addToBackStack, Back returns here and onResume picks up the
        // choice.
        if (!(getActivity() instanceof LauncherActivity)) return;
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit)
                .replace(R.id.fragment_container, new ServerListFragment())
                .addToBackStack(null)
                .commit();
    }
}
