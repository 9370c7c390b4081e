package app.core;

import android.content.DialogInterface;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Click listener of the game activity's dialogs. Only kind 1 is used: the button of the
 * native-library error dialog.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final NvEventQueueActivity activity;

    public DialogClickListener2(NvEventQueueActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NvEventQueueActivity.handleNativeLibraryErrorClick(activity, dialog, which);
    }
}
