/*
 * Stand-in for Flutter's messenger type (io.flutter.plugin.common.BinaryMessenger); Flutter is not
 * served and not rebuilt (an engine). The stand-in's DartExecutor is the one messenger.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
