package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Kind 22: the game activity's handler of Dart calls on "style.com/game". Kind 4 is run by
 * DeferredNativeSessions once the deferred native crash component is available; none is bundled,
 * so that run has nothing to hand over.
 */
public final class MethodChannelCallHandler implements MethodChannel.MethodCallHandler, Runnable {
    public final int kind;
    public final Object owner;

    public MethodChannelCallHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        NvEventQueueActivity.invokeSystemInit((NvEventQueueActivity) owner, call, result);
    }

    @Override
    public void run() {
    }
}
