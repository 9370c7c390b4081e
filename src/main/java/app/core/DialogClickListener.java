/*
 * Dialog button handler whose mode selects the action. Mode 1 dismisses the dialog and calls the
 * owner's retry. Mode 0, mode 2 and every other value dismiss it and, when the fragment is still
 * attached, close its activity with finishAffinity.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LoadingFragment owner;

    public DialogClickListener(LoadingFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                LoadingFragment fragment = this.owner;
                // getClass only forces a NullPointerException when owner is null, before anything
                // is dismissed.
                fragment.getClass();
                dialog.dismiss();
                // getActivity is null once the fragment is detached, so only the dismissal
                // happens; finishAffinity also finishes the activities below this one in the task
                // that share its affinity.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finishAffinity();
                    return;
                }
                return;
            case 1:
                LoadingFragment fragment2 = this.owner;
                fragment2.getClass();
                dialog.dismiss();
                fragment2.retry();
                return;
            case 2:
                LoadingFragment fragment3 = this.owner;
                fragment3.getClass();
                dialog.dismiss();
                if (fragment3.getActivity() != null) {
                    fragment3.getActivity().finishAffinity();
                    return;
                }
                return;
            default:
                LoadingFragment fragment4 = this.owner;
                fragment4.getClass();
                dialog.dismiss();
                if (fragment4.getActivity() != null) {
                    fragment4.getActivity().finishAffinity();
                    return;
                }
                return;
        }
    }
}
