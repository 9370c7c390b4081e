/*
 * Stand-in for Flutter's view (io.flutter.embedding.android.FlutterView); Flutter is not served and
 * not rebuilt (an engine). A transparent FrameLayout under the same class name, so code that looks
 * for it by name finds it; with no Dart UI it draws nothing and never renders a first frame.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }

    public FlutterView(Context context, FlutterTextureView textureView) {
        super(context);
        addView(textureView);
    }

    /** No Dart UI to show from the engine. */
    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void detachFromFlutterEngine() {
    }

    /** No frame is ever rendered, so the listener is never called. */
    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
    }
}
