/*
 * Worker body for the check button: it queries the address and port that ClientOptions holds for
 * the activity, logs the report and records it as status, then hands it to DiagnosisDialog on the
 * UI thread.
 */
package com.wellalin.online.core;

import android.util.Log;

class DiagnosisTask implements Runnable {
    final ServerCountTask task;

    DiagnosisTask(final ServerCountTask task) {
        this.task = task;
    }

    public void run() {
        String result = ConnectionDiagnostics.query(ClientOptions.serverIp(task.activity),
                ClientOptions.serverPort(task.activity));
        Log.i("ViceSideConnection", result);
        ClientOptions.status(task.activity, "HASIL QUERY UDP (bukan status login):\n" + result);
        task.activity.runOnUiThread(new DiagnosisDialog(this, result));
    }
}
