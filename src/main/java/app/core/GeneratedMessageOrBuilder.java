package app.core;

/** A generated message or its builder: both give the message type's default instance. */
public interface GeneratedMessageOrBuilder {
    ProtoMessage getDefaultInstanceForType();
}
