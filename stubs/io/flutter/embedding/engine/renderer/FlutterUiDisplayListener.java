/*
 * Stand-in for Flutter's first-frame listener (io.flutter.embedding.engine.renderer.FlutterUiDisplayListener);
 * Flutter is not served and not rebuilt (an engine). With no Dart UI no frame is ever shown.
 */
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
