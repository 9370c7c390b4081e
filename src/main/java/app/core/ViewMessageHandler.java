/*
 * Routes messages from one message channel to one of six companion handlers of the view API,
 * chosen by kind. Kinds 0 to 4 go to f, d, b, a and c, and any other kind goes to e. Each handler
 * receives the api, the raw message and the reply.
 */
package app.core;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiView;

public final class ViewMessageHandler implements BasicMessageChannel.MessageHandler {
    /**
     * Fixed at construction, so an instance always sends its messages to the same handler.
     */
    public final int kind;
    public final PigeonApiView api;

    @Override
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        // The companion handlers are static; the null receiver only names their class.
        switch (this.kind) {
            case 0:
                ((PigeonApiView.Companion) null).f(this.api, obj, reply);
                return;
            case 1:
                ((PigeonApiView.Companion) null).d(this.api, obj, reply);
                return;
            case 2:
                ((PigeonApiView.Companion) null).b(this.api, obj, reply);
                return;
            case 3:
                ((PigeonApiView.Companion) null).a(this.api, obj, reply);
                return;
            case 4:
                ((PigeonApiView.Companion) null).c(this.api, obj, reply);
                return;
            default:
                ((PigeonApiView.Companion) null).e(this.api, obj, reply);
                return;
        }
    }

    public ViewMessageHandler(PigeonApiView pigeonApiView, int kind) {
        this.kind = kind;
        this.api = pigeonApiView;
    }
}
