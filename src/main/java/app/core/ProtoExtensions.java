package app.core;

/** The extensions a message parse may resolve; the key messages here have none. */
public final class ProtoExtensions {
    private static final ProtoExtensions EMPTY = new ProtoExtensions();

    private ProtoExtensions() {
    }

    public static ProtoExtensions emptyRegistry() {
        return EMPTY;
    }
}
