package app.core;

/** Maps an enum field's wire number to its enum value code (number + 1; 0 for a number it doesn't know). */
public final class EnumCodes {
    private EnumCodes() {
    }

    /** SessionConfig's data type, with the three values its neighbours category and level have. */
    public static int dataTypeFromNumber(int number) {
        return number >= 0 && number <= 2 ? number + 1 : 0;
    }
}
