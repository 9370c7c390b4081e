package app.core;

/** Builder of a generated lite message, made from the message type's default instance. */
public abstract class MessageBuilderBase {
    public final ProtoMessage defaultInstance;

    protected MessageBuilderBase(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    /** A new builder of the same message type (operation 5 of the default instance). */
    public MessageBuilderBase cloneBuilder() {
        return (MessageBuilderBase) defaultInstance.dynamicMethod(5);
    }
}
