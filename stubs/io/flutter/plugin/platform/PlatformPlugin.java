/*
 * Stand-in for Flutter's platform plugin (io.flutter.plugin.platform.PlatformPlugin); Flutter is
 * not served and not rebuilt (an engine). No Dart sends platform requests for it to serve.
 */
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
    }

    public void destroy() {
    }
}
