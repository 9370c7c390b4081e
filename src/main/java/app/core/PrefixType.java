/*
 * Fixed set of prefix constants, each pairing a label with a variant number from 0 to 2; toString
 * shows the label.
 */
package app.core;

public final class PrefixType {
    public static final PrefixType TINK_V0 = new PrefixType("TINK", 0);
    public static final PrefixType CRUNCHY_V0 = new PrefixType("CRUNCHY", 0);
    public static final PrefixType NO_PREFIX_V0 = new PrefixType("NO_PREFIX", 0);
    public static final PrefixType TINK_V1 = new PrefixType("TINK", 1);
    public static final PrefixType CRUNCHY_V1 = new PrefixType("CRUNCHY", 1);
    public static final PrefixType NO_PREFIX_V1 = new PrefixType("NO_PREFIX", 1);
    public static final PrefixType TINK_V2 = new PrefixType("TINK", 2);
    public static final PrefixType CRUNCHY_V2 = new PrefixType("CRUNCHY", 2);
    /**
     * LEGACY is defined only for variant 2; the other labels have a constant in each of variants
     * 0, 1 and 2.
     */
    public static final PrefixType LEGACY_V2 = new PrefixType("LEGACY", 2);
    public static final PrefixType NO_PREFIX_V2 = new PrefixType("NO_PREFIX", 2);
    public final String label;
    /**
     * Within this type, variant is read only by toString.
     */
    public final int variant;

    public PrefixType(String label, int variant) {
        this.variant = variant;
        this.label = label;
    }

    @Override
    public final String toString() {
        // Variants 0, 1 and 2 all return the bare label, so every predefined constant prints as,
        // for example, TINK. Only an instance built with another variant, such as new
        // PrefixType("X", 5), prints as <X>.
        switch (variant) {
            case 0:
                return label;
            case 1:
                return label;
            case 2:
                return label;
            default:
                return "<" + label + '>';
        }
    }
}
