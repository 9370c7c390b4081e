/*
 * Wraps a ProtoMessage as a MessageView by handing it to the builder base class.
 */
package app.core;

public final class BinderWrapper extends MessageBuilderBase implements MessageView {
    public BinderWrapper(ProtoMessage generatedMessage) {
        super(generatedMessage);
    }
}
