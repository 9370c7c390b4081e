/*
 * Stand-in for Flutter's message channel types (io.flutter.plugin.common.BasicMessageChannel);
 * Flutter is not served and not rebuilt (an engine). Only the handler and reply types are used.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
