package app.core;

/** A generated message's builder. */
public interface BuilderContract extends GeneratedMessageOrBuilder {
}
