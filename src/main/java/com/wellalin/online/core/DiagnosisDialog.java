/*
 * Runs on the UI thread after a diagnosis, gives the check button back and shows the query report
 * in a dialog whose neutral button hides that button.
 */
package com.wellalin.online.core;

import android.app.AlertDialog;

class DiagnosisDialog implements Runnable {
    final DiagnosisTask diagnosis;
    final String result;

    DiagnosisDialog(final DiagnosisTask diagnosis, final String result) {
        this.diagnosis = diagnosis;
        this.result = result;
    }

    public void run() {
        // The button is restored before the lifecycle check, so it works again even when no dialog
        // can be shown.
        diagnosis.task.button.setEnabled(true);
        diagnosis.task.button.setText("Cek koneksi");
        if (diagnosis.task.activity.isFinishing() || diagnosis.task.activity.isDestroyed()) return;
        new AlertDialog.Builder(diagnosis.task.activity)
                .setTitle("Diagnosis koneksi Side City")
                .setMessage(result)
                .setPositiveButton("Tutup", null)
                .setNeutralButton("Sembunyikan tombol", new HideButtonListener(this))
                .show();
    }
}
