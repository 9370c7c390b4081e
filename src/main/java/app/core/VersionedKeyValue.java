/*
 * Protobuf-lite style message holding an int version, a byte payload and a nested params message.
 * A registered default instance is the source for everything else. newBuilder asks it for a
 * builder, and parseFrom passes it with the bytes to MessageLite.parseMessage. handleMethod
 * answers the runtime's requests for field info, new instances, builders and the shared parser.
 * The static setters write fields of a given message directly.
 */
package app.core;

public final class VersionedKeyValue extends MessageLite implements MessageOrBuilderExt {
  public static final int KEY_VALUE_FIELD_NUMBER = 2;
  public static final int PARAMS_FIELD_NUMBER = 3;
  /**
   * Volatile so that the lazily built parser, once published in handleMethod, is seen fully built
   * by every thread.
   */
  private static volatile MessageParser<VersionedKeyValue> PARSER;
  public static final int VERSION_FIELD_NUMBER = 1;
  private static final VersionedKeyValue DEFAULT_INSTANCE = new VersionedKeyValue();
  private ParamsMessage params_;
  private int version_;
  /**
   * Starts as ByteData.EMPTY, so getKeyValue returns a non-null value even before a payload is
   * set.
   */
  private ByteData keyValue_ = ByteData.EMPTY;

  static {
    MessageLite.registerDefaultInstance(
        VersionedKeyValue.class, DEFAULT_INSTANCE);
  }

  public static VersionedKeyValueBuilder newBuilder() {
    return (VersionedKeyValueBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  /**
   * Malformed input surfaces as InvalidMessageException instead of returning a partial message.
   */
  public static VersionedKeyValue parseFrom(ByteData data, ParseExtensions extensionRegistry)
      throws InvalidMessageException {
    return (VersionedKeyValue) MessageLite.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static void clearVersion(
      VersionedKeyValue message) {
    // Clearing resets the version to the int default 0, the same value a fresh message has.
    message.version_ = 0;
  }

  public static void setKeyValue(
      VersionedKeyValue message, LiteralByteData value) {
    // Calling getClass on a null message throws NullPointerException, so a null target fails
    // before any field is written.
    message.getClass();
    message.keyValue_ = value;
  }

  public static void setParams(
      VersionedKeyValue message, ParamsMessage value) {
    message.getClass();
    // The value is checked the same way, so a params field can never be set to null here.
    value.getClass();
    message.params_ = value;
  }

  public final ParamsMessage getParams() {
    // A params message that was never set reads as ParamsMessage's default instance.
    return params_ == null ? ParamsMessage.getDefaultInstance() : params_;
  }

  public final int getVersion() {
    return version_;
  }

  // Codes: 0 initialized flag, 2 field info, 3 new message, 4 builder, 5 default, 6 parser.
  @Override
  public final Object handleMethod(int method) {
    switch (MethodCodes.toIndex(method)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2: {
          // The names appear in the order of the field number constants: version 1, key value 2,
          // params 3.
          Object[] objects = new Object[] {
            "version_",
            "keyValue_",
            "params_",
          };
          VersionedKeyValue defaultInstance = DEFAULT_INSTANCE;
        return new MessageFieldInfo(defaultInstance, "", objects);
      }
      case 3:
        return new VersionedKeyValue();
      case 4:
        return new VersionedKeyValueBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6: {
        // The first read skips the lock in the common case. The second read under the class lock
        // stops two racing threads from each creating and publishing a separate parser.
        MessageParser parser = PARSER;
        if (parser == null) {
          synchronized (VersionedKeyValue.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultParser();
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      default:
        // Any index not listed is rejected rather than answered with null.
        throw new UnsupportedOperationException();
    }
  }

  public final ByteData getKeyValue() {
    return keyValue_;
  }
}
