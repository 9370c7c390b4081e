/*
 * Stand-in for Flutter's platform channel (io.flutter.embedding.engine.systemchannels.PlatformChannel);
 * Flutter is not served and not rebuilt (an engine). No Dart sends platform requests.
 */
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
}
