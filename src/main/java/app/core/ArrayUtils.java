package app.core;

/** Array helpers. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Copies source[start, end) into destination from destinationOffset on. */
    public static void copyInto(byte[] source, int destinationOffset, int start, byte[] destination, int end) {
        System.arraycopy(source, start, destination, destinationOffset, end - start);
    }
}
