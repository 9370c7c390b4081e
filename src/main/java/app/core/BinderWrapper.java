package app.core;

public final class BinderWrapper extends MessageBuilderBase implements MessageView {
    public BinderWrapper(MessageBase generatedMessage) {
        super(generatedMessage);
    }
}
