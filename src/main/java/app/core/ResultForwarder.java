/*
 * Bridges a Play services pending result to a task callback. When status.x() is true it consumes
 * the pending result once and completes the callback with null. Any other status fails the
 * callback with the exception ParcelWriter builds from it.
 */
package app.core;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ResultForwarder implements PendingResult.a_2 {
  public final TaskCompletion callback;
  public final BasePendingResult result;

  public ResultForwarder(BasePendingResult basePendingResult, TaskCompletion taskCompletion, ConstructorTag tag) {
    this.result = basePendingResult;
    this.callback = taskCompletion;
  }

  @Override
  public final void a(Status status) {
    if (status.x()) {
      BasePendingResult basePendingResult = this.result;
      TimeUnit timeUnit = TimeUnit.MILLISECONDS;
      CommonUtils.checkStateMessage(!basePendingResult.h, "Result has already been consumed.");
      try {
        // c.await gets a zero timeout; when it reports false, d(Status.r) is called, and an
        // interrupt calls d(Status.p) instead, before e() must report ready.
        if (!basePendingResult.c.await(0L, timeUnit)) {
          basePendingResult.d(Status.r);
        }
      } catch (InterruptedException unused) {
        basePendingResult.d(Status.p);
      }
      CommonUtils.checkStateMessage(basePendingResult.e(), "Result is not ready.");
        ResultValue resultValue;
      // The checks repeat under the a_4 lock so two threads cannot both take f; setting h there
      // makes a later attempt fail with "already consumed".
      synchronized (basePendingResult.a_4) {
        CommonUtils.checkStateMessage(!basePendingResult.h,
            "Result has already been consumed.");
        CommonUtils.checkStateMessage(basePendingResult.e(),
            "Result is not ready.");
        resultValue = basePendingResult.f;
        basePendingResult.f = null;
        basePendingResult.h = true;
      }
      // getAndSet(null) lets only one caller remove this result from the registry's set.
      ResultRegistration registration = (ResultRegistration) basePendingResult.e.getAndSet(null);
      if (registration != null) {
        ((Set) registration.registry.results).remove(basePendingResult);
      }
      CommonUtils.checkNotNull(resultValue);
      callback.complete(null);
      return;
    }

    callback.fail(ParcelWriter.exceptionFromStatus(status));
  }
}
