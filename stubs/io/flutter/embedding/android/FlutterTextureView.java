/*
 * Stand-in for Flutter's texture view (io.flutter.embedding.android.FlutterTextureView); Flutter
 * is not served and not rebuilt (an engine).
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
