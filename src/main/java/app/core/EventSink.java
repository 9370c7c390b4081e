package app.core;

import android.os.Bundle;

/** Takes an analytics event: origin, name and parameters. */
public interface EventSink {
    void send(String origin, String name, Bundle params);
}
