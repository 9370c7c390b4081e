/*
 * Wraps one activity lifecycle event as a MeasurementCall and forwards it to the host client's
 * listener when dispatched. The constructor records an integer kind and the activity.
 * dispatchEvent then maps the kind to one listener callback. The activity goes through
 * ActivityRecord.fromActivity and is passed together with the timestamp inherited from the
 * superclass.
 */
package app.core;

import android.app.Activity;

import java.util.Objects;

public final class ActivityLifecycleTask extends MeasurementCall {
  public final int kind;
  public final Activity activity;
  public final ActivityHost host;

  /**
   * host.client is read in the super call, so a null host fails there, before requireNonNull runs;
   * kind 0 through 3 select started, resumed, paused and stopped.
   */
  public ActivityLifecycleTask(ActivityHost host, Activity activity, int kind) {
    super(host.client, true);
    this.kind = kind;
    this.activity = activity;
    this.host = Objects.requireNonNull(host);
  }

  @Override
  public final void dispatchEvent() {
    ScionListener listener;
    // Each branch reads the listener again at dispatch time rather than at construction, so a
    // listener set after the task was queued is still used, and checkNotNull rejects a missing
    // one.
    switch (kind) {
      case 0:
        listener = this.host.client.listener;
        Checks.checkNotNull(listener);
        listener.onActivityStartedByScionActivityInfo(
            ActivityRecord.fromActivity(activity), timestamp);
        break;

      case 1:
        listener = this.host.client.listener;
        Checks.checkNotNull(listener);
        listener.onActivityResumedByScionActivityInfo(
            ActivityRecord.fromActivity(activity), timestamp);
        break;

      case 2:
        listener = this.host.client.listener;
        Checks.checkNotNull(listener);
        listener.onActivityPausedByScionActivityInfo(
            ActivityRecord.fromActivity(activity), timestamp);
        break;

      case 3:
        listener = this.host.client.listener;
        Checks.checkNotNull(listener);
        listener.onActivityStoppedByScionActivityInfo(
            ActivityRecord.fromActivity(activity), timestamp);
        break;

      // Every kind other than 0 to 3, including negative values, is reported as a destroy, so an
      // out-of-range kind never throws here.
      default:
        listener = this.host.client.listener;
        Checks.checkNotNull(listener);
        listener.onActivityDestroyedByScionActivityInfo(
            ActivityRecord.fromActivity(activity), timestamp);
    }
  }
}
