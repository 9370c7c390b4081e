package app.core;

import android.os.Bundle;

/** Told of each logged event with its origin. */
public interface EventOriginListener {
    void onEvent(String origin, String name, Bundle params);
}
