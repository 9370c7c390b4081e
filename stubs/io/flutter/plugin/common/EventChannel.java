/*
 * Stand-in for Flutter's event channel types (io.flutter.plugin.common.EventChannel); Flutter is
 * not served and not rebuilt (an engine). Only the event sink type is used.
 */
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
