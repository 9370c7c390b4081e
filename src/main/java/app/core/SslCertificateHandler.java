/*
 * Routes each message arriving on a Flutter basic message channel to one of five dispatch methods
 * of the SSL certificate API companion. The method is chosen by the index fixed at construction.
 * Each method receives the certificate API, the message and the reply.
 */
package app.core;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiSslCertificate;

public final class SslCertificateHandler implements BasicMessageChannel.MessageHandler {
    public final PigeonApiSslCertificate certificate;
    public final int index;

    public SslCertificateHandler(PigeonApiSslCertificate pigeonApiSslCertificate, int index) {
        this.index = index;
        this.certificate = pigeonApiSslCertificate;
    }

    @Override
    public final void onMessage(Object object, BasicMessageChannel.Reply reply) {
        // Indexes 0 to 3 select c, e, b and d respectively; any other value, negative ones
        // included, falls through to a.
        switch (this.index) {
            case 0:
                ((PigeonApiSslCertificate.Companion) null).c(this.certificate, object, reply);
                return;
            case 1:
                ((PigeonApiSslCertificate.Companion) null).e(this.certificate, object, reply);
                return;
            case 2:
                ((PigeonApiSslCertificate.Companion) null).b(this.certificate, object, reply);
                return;
            case 3:
                ((PigeonApiSslCertificate.Companion) null).d(this.certificate, object, reply);
                return;
            default:
                ((PigeonApiSslCertificate.Companion) null).a(this.certificate, object, reply);
                return;
        }
    }
}
