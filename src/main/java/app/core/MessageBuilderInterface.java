package app.core;

/** A generated message's builder. */
public interface MessageBuilderInterface extends GeneratedMessageOrBuilder {
}
