/*
 * Stand-in for Flutter's fragment (io.flutter.embedding.android.FlutterFragment); Flutter is not
 * served and not rebuilt (an engine). An androidx Fragment whose view is a FlutterView (a
 * transparent FrameLayout); with no Dart UI it draws nothing.
 */
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {
    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FlutterView(inflater.getContext());
    }

    /** Nothing is drawn, so render and transparency modes change nothing here. */
    public static class CachedEngineFragmentBuilder {
        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            return (T) new FlutterFragment();
        }
    }
}
