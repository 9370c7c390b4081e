/*
 * Receives a service binding result for a connection in progress and, under the owner's lock,
 * records failures and finishes connecting once all results are in. The owner is held weakly, so a
 * result arriving after the owner has been collected is dropped.
 */
package app.core;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceBindingCallback implements ServiceBindingListener {
  public final WeakReference ownerRef;
  public final com.google.android.gms.common.api.d apiClient;
  public final boolean autoManage;

  public ServiceBindingCallback(ConnectingState ownerBase, com.google.android.gms.common.api.d api, boolean shouldAutoManage) {
    this.ownerRef = new WeakReference(ownerBase);
    this.apiClient = api;
    this.autoManage = shouldAutoManage;
  }

  @Override
  public final void onReportServiceBinding(ConnectionOutcome connBinding) {
    ConnectingState ownerBase = (ConnectingState) this.ownerRef.get();
    if (ownerBase == null) {
      return;
    }
    Looper looper = Looper.myLooper();
    Looper serviceLooper = ownerBase.owner.client.looper;
    boolean isOnThread = looper == serviceLooper;
    // Compares this thread's looper with the client's before any shared state is touched or the
    // lock is taken.
    CommonUtils.checkStateMessage(isOnThread, "onReportServiceBinding must be called on the GoogleApiClient handler thread");
    ReentrantLock lock = ownerBase.lock;
    lock.lock();
    try {
      // Results arriving after the owner has left step 0 are ignored; a successful result skips
      // recordFailure but still reaches the completion check.
      if (ownerBase.isInStep(0)) {
        if (!connBinding.isSuccess()) {
          ownerBase.recordFailure(connBinding, this.apiClient, this.autoManage);
        }
        if (ownerBase.allResultsReceived()) {
          ownerBase.finishConnecting();
        }
      }
    } finally {
      lock.unlock();
    }
  }
}
