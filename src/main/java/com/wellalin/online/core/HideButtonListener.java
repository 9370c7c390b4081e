/*
 * Neutral-button handler of the diagnosis dialog; it reaches the check button through the dialog,
 * diagnosis and task chain and sets it GONE, so it also stops taking layout space.
 */
package com.wellalin.online.core;

import android.content.DialogInterface;
import android.view.View;

class HideButtonListener implements DialogInterface.OnClickListener {
    final DiagnosisDialog dialog;

    HideButtonListener(final DiagnosisDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.diagnosis.task.button.setVisibility(View.GONE);
    }
}
