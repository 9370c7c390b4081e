/*
 * Precomputes two tables that map enum ordinals to case numbers from 1 upward, one for
 * AttributionType and one for AttributionChannel, both filled once in the static initializer.
 */
package app.core;

public abstract class EnumSwitchMap {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // The table is sized to the enum's constant count, so every ordinal is in range, and slots
        // left unassigned read 0.
        int[] typeMapping = new int[AttributionType.values().length];
        // Each entry sits in its own try, so a constant missing at run time leaves its slot at 0
        // without stopping the others.
        try {
            typeMapping[AttributionType.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeMapping[AttributionType.INDIRECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            typeMapping[AttributionType.UNATTRIBUTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            typeMapping[AttributionType.DISABLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = typeMapping;
        int[] channelMapping = new int[AttributionChannel.values().length];
        try {
            channelMapping[AttributionChannel.IAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            channelMapping[AttributionChannel.NOTIFICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = channelMapping;
    }
}
