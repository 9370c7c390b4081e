/*
 * Concrete builder over a ProtoMessage: clone delegates to cloneBuilder, and
 * getDefaultInstanceForType returns the defaultInstance field inherited from MessageBuilderBase.
 */
package app.core;

public final class GeneratedMessageBuilder extends MessageBuilderBase implements GeneratedMessageOrBuilder {
    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    @Override
    public final ProtoMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public GeneratedMessageBuilder(ProtoMessage message) {
        super(message);
    }
}
