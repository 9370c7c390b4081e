package app.core;

import io.flutter.plugin.common.EventChannel;

/**
 * The Dart stream of the recorder's state and errors: the sink while Dart listens.
 */
public final class AmplitudeStreamHandler {
    public EventChannel.EventSink eventSink;
}
