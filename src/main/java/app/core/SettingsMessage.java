/*
 * Protobuf-style message holding an id, a nested SettingsData, three booleans and a name. It
 * registers its default instance with ProtoMessage so the runtime can answer reflective calls
 * through dynamicMethod. Presence of some fields is tracked as bits in bitField0_.
 */
package app.core;

public final class SettingsMessage extends ProtoMessage
    implements MessageOrBuilder {
  private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
  /**
   * Bit 0x1 is read by hasId, bit 0x2 is set by setName and bit 0x20 is read by hasFlags.
   */
  private int bitField0_;
  private int id_;
  private SettingsData settings_;
  private boolean enabled_;
  private boolean active_;
  private boolean ready_;
  private String name_ = "";

  static {
    // Registration happens once at class load, so the default instance is known before any builder
    // or parse request.
    ProtoMessage.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
  }

  public static GeneratedMessageBuilder newBuilder() {
    return (GeneratedMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public final void setName(
      String value) {
    // OR-ing the bit keeps any other presence bits already set.
    bitField0_ |= 0x00000002;
    name_ = value;
  }

  // Codes: 1 initialized flag, 3 field info, 4 new message, 5 builder, 6 default instance.
  @Override
  public final Object dynamicMethod(int method) {
    // The code is shifted down by one before comparison; for example method 5 gives index 4 and
    // returns a new builder, and method 1 gives index 0 and returns the initialized flag.
    int index = method - 1;
    if (index != 0) {
      if (index != 2) {
        if (index != 3) {
          if (index != 4) {
            if (index != 5) {
              throw null;
            }
            return DEFAULT_INSTANCE;
          }
          return new GeneratedMessageBuilder(DEFAULT_INSTANCE);
        }
        return new SettingsMessage();
      }
      Object[] objects = new Object[] {"", "", "", "", "", "", ""};
      SettingsMessage defaultInstance = DEFAULT_INSTANCE;
      return new MessageSchemaInfo(defaultInstance,
          "",
          objects);
    }
    return (byte) 1;
  }

  public final boolean hasId() {
    return ((bitField0_ & 0x00000001) != 0);
  }

  public final int getId() {
    return id_;
  }

  public final String getName() {
     return name_;
  }

  public final SettingsData getSettings() {
    // A missing nested message reads as SettingsData's default instance, so callers never receive
    // null here.
    return settings_ == null ? SettingsData.defaultInstance() : settings_;
  }

  public final boolean isEnabled() {
    return enabled_;
  }

  public final boolean isActive() {
    return active_;
  }

  public final boolean hasFlags() {
    return ((bitField0_ & 0x00000020) != 0);
  }

  public final boolean isReady() {
    return ready_;
  }
}
