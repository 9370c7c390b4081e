package app.core;

public final class DefaultInstanceBuilder extends MessageBuilderBase implements WireEnumConverter_2 {
    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    @Override
    public final LiteMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public DefaultInstanceBuilder(LiteMessage messageLite) {
        super(messageLite);
    }
}
