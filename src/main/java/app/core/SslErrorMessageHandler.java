package app.core;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiSslErrorHandler;

/**
 * Message handler bound to one PigeonApiSslErrorHandler that passes each incoming channel message
 * and its reply to one of two static handlers chosen by mode.
 */
public final class SslErrorMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int mode;
    public final PigeonApiSslErrorHandler api;

   public SslErrorMessageHandler(PigeonApiSslErrorHandler api, int mode) {
      this.mode = mode;
      this.api = api;
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      switch (this.mode) {
         // Mode 0 uses b; every other mode uses a.
         case 0:
            PigeonApiSslErrorHandler.Companion.b(this.api, message, reply);
            break;
         default:
            PigeonApiSslErrorHandler.Companion.a(this.api, message, reply);
      }
   }
}
