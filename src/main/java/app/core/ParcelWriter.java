package app.core;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.wellalin.online.launcher.api.models.BanInfo;

import id.sidecity.launcher.R;

/**
 * The launcher's refusal screens: the ban (reason, until when, ban id) and the failed device
 * check of a login.
 */
public final class ParcelWriter {
    private ParcelWriter() {}

    public static void showBanScreen(Fragment fragment, BanInfo ban) {
        if (fragment.getActivity() == null) return;
        String until = ban.until != null ? ban.until : fragment.getString(R.string.launcher_ban_permanent);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.launcher_ban_title)
                .setMessage(fragment.getString(R.string.launcher_ban_message,
                        ban.reason != null ? ban.reason : "-", until, ban.banId != null ? ban.banId : "-"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void notifyLoginFailure(LoginFragment fragment, String detail) {
        if (fragment.getActivity() == null) return;
        String message = fragment.getString(R.string.launcher_integrity_blocked);
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(detail == null ? message : message + "\n" + detail)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
