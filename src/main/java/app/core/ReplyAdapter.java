/*
 * Passes the message, cast to MessageArgs, together with the stored reply to
 * PigeonApiCookieManager.Companion.c when kind is 0, and to PigeonApiWebView.Companion.s for any
 * other kind, then returns that call's result.
 */
package app.core;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiCookieManager;
import io.flutter.plugins.webviewflutter.PigeonApiWebView;

public final class ReplyAdapter implements ValueFunction {
    public final int kind;
    public final BasicMessageChannel.Reply reply;

    public ReplyAdapter(BasicMessageChannel.Reply reply, int kind) {
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public final Object invoke(Object message) {
        switch (this.kind) {
            case 0:
                return PigeonApiCookieManager.Companion.c(this.reply, (MessageArgs) message);
            default:
                return PigeonApiWebView.Companion.s(this.reply, (MessageArgs) message);
        }
    }
}
