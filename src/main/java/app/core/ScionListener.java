/*
 * Receives activity lifecycle events (started, resumed, paused, stopped, destroyed), each with its
 * ActivityRecord and a timestamp, plus a switch that turns data collection on or off.
 */
package app.core;

/** Takes the measurement client's events. */
public interface ScionListener {
    void onActivityStartedByScionActivityInfo(ActivityRecord activity, long timestamp);

    void onActivityResumedByScionActivityInfo(ActivityRecord activity, long timestamp);

    void onActivityPausedByScionActivityInfo(ActivityRecord activity, long timestamp);

    void onActivityStoppedByScionActivityInfo(ActivityRecord activity, long timestamp);

    void onActivityDestroyedByScionActivityInfo(ActivityRecord activity, long timestamp);

    void setDataCollectionEnabled(boolean enabled);
}
