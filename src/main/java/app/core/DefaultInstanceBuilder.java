/*
 * Builder tied to a given message: clone() returns cloneBuilder(), and getDefaultInstanceForType()
 * returns the defaultInstance value inherited from its base.
 */
package app.core;

public final class DefaultInstanceBuilder extends MessageBuilderBase implements GeneratedMessageLiteOrBuilder {
    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    @Override
    public final ProtoMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public DefaultInstanceBuilder(ProtoMessage messageLite) {
        super(messageLite);
    }
}
