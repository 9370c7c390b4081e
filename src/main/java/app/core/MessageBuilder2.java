/*
 * Concrete message builder that takes its state from MessageBuilderBase and adds only cloning and
 * default-instance lookup.
 */
package app.core;

public final class MessageBuilder2 extends MessageBuilderBase
    implements MessageBuilderInterface {

  @Override
  public final Object clone() {
    // Cloning delegates to the base class, so the copy logic lives in cloneBuilder.
    return cloneBuilder();
  }

  public MessageBuilder2(ProtoMessage unbuilt) {
    super(unbuilt);
  }

  @Override
  public final ProtoMessage getDefaultInstanceForType() {
    // Returns the defaultInstance field inherited from the base class.
    return defaultInstance;
  }
}
