package app.core;

import io.flutter.plugin.common.EventChannel;

/**
 * The Dart stream of recorded bytes: the sink while Dart listens.
 */
public final class AudioStreamHandler {
    public EventChannel.EventSink eventSink;
}
