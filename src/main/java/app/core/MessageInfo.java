package app.core;

/** How a message type is laid out: its default instance, its syntax (proto2 or proto3) and its wire format. */
public interface MessageInfo {
    MessageLite2 getDefaultInstance();

    int getSyntax();

    boolean isMessageSetWireFormat();
}
