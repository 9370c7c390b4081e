package app.core;

import android.os.Bundle;

/** Gets the user properties that a measurement call read, or null when it failed. */
public interface PropertiesCallback {
    void deliver(Bundle properties);
}
