package app.core;

/** Object helpers. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** True when both are null or equal. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
