/*
 * Concrete builder over a prototype message that returns the stored default instance and clones
 * through cloneBuilder.
 */
package app.core;

public final class MessageBuilder extends MessageBuilderBase implements BuilderContract {
  public MessageBuilder(ProtoMessage prototype) {
    super(prototype);
  }

  @Override public final ProtoMessage getDefaultInstanceForType() {
    return defaultInstance;
  }

  @Override public final Object clone() {
    return cloneBuilder();
  }
}
