package app.core;

/** {@link GeneratedMessageOrBuilder} of a lite message. */
public interface GeneratedMessageLiteOrBuilder extends GeneratedMessageOrBuilder {
}
