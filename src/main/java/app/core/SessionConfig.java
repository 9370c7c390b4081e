/*
 * Protocol-buffer message with three enum fields stored as raw ints. A default instance is created
 * and registered when the class loads, and dynamicMethod answers the runtime's requests for it.
 * The getters turn stored numbers into codes starting at 1 and fall back to 1 for unknown values.
 */
package app.core;

public final class SessionConfig extends ProtoMessage implements MessageView {
    private static final SessionConfig DEFAULT_INSTANCE;
    private int bitField0_;
    private int dataType_;
    private int category_;
    private int level_;

    static {
        SessionConfig sessionConfig = new SessionConfig();
        DEFAULT_INSTANCE = sessionConfig;
        ProtoMessage.registerDefaultInstance(SessionConfig.class, sessionConfig);
    }

    // Operation codes: 1 init check, 3 schema, 4 new instance, 5 builder, 6 default instance.
    @Override
    public final Object dynamicMethod(int i) {
        // Any code other than 1, 3, 4, 5 or 6 reaches throw null and so raises a
        // NullPointerException.
        int ordinal = i - 1;
        if (ordinal != 0) {
            if (ordinal == 2) {
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", SessionConfigVerifiers.DATA_TYPE, "", SessionConfigVerifiers.CATEGORY, "", SessionConfigVerifiers.LEVEL});
            }
            if (ordinal == 3) {
                return new SessionConfig();
            }
            if (ordinal == 4) {
                return new BinderWrapper(DEFAULT_INSTANCE);
            }
            if (ordinal != 5) {
                throw null;
            }
            return DEFAULT_INSTANCE;
        }
        // Code 1 returns 1 as a byte, reporting the message as initialized.
        return (byte) 1;
    }

    public final int getDataType() {
        int value = EnumCodes.dataTypeFromNumber(this.dataType_);
        // A lookup result of 0 is replaced by 1, so the getter never returns 0.
        if (value == 0) {
            return 1;
        }
        return value;
    }

    public final int getCategory() {
        int i;
        int raw = this.category_;
        // Raw values 0, 1 and 2 become 1, 2 and 3; any other value yields 0, which then falls back
        // to 1, so raw 7 returns 1.
        if (raw != 0) {
            i = 2;
            if (raw != 1) {
                i = raw != 2 ? 0 : 3;
            }
        } else {
            i = 1;
        }
        if (i == 0) {
            return 1;
        }
        return i;
    }

    public final int getLevel() {
        int i;
        // Same mapping as getCategory: raw 2 returns 3, and an out-of-range raw value returns 1.
        int raw = this.level_;
        if (raw != 0) {
            i = 2;
            if (raw != 1) {
                i = raw != 2 ? 0 : 3;
            }
        } else {
            i = 1;
        }
        if (i == 0) {
            return 1;
        }
        return i;
    }
}
