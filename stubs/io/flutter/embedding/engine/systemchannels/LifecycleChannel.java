/*
 * Stand-in for Flutter's lifecycle channel (io.flutter.embedding.engine.systemchannels.LifecycleChannel);
 * Flutter is not served and not rebuilt (an engine). There is no Dart side to tell the state to.
 */
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    public void appIsResumed() {
    }

    public void appIsInactive() {
    }

    public void appIsPaused() {
    }

    public void aWindowIsFocused() {
    }

    public void noWindowsAreFocused() {
    }
}
