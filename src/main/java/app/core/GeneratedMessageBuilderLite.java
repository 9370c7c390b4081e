/*
 * Lite counterpart of GeneratedMessageBuilder; clone goes through cloneBuilder and the default
 * instance comes from the inherited defaultInstance field.
 */
package app.core;

public final class GeneratedMessageBuilderLite extends MessageBuilderBase implements GeneratedMessageLiteOrBuilder {
    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    @Override
    public final ProtoMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public GeneratedMessageBuilderLite(ProtoMessage message) {
        super(message);
    }
}
