/*
 * Static pass-throughs to AudioManager's focus-request calls and to AudioFocusRequest.Builder,
 * plus a setter for a Configuration's colorMode.
 */
package app.core;

import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class AudioFocusCompat {
    public static void abandonFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    /**
     * i is the focus gain type handed to the builder.
     */
    public static AudioFocusRequest.Builder newFocusRequestBuilder(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static AudioFocusRequest.Builder acceptDelayedFocus(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static AudioFocusRequest.Builder builderFrom(AudioFocusRequest audioFocusRequest) {
        // Starts a builder preset with every setting of the given request.
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static void noop() {
    }

    public static void setColorMode(Configuration configuration, int i) {
        configuration.colorMode = i;
    }

    public static void requestFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // The result code from requestAudioFocus is not returned to the caller.
        audioManager.requestAudioFocus(audioFocusRequest);
    }
}
