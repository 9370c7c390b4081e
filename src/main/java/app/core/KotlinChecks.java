/*
 * Static guards: the not-null checks throw NullPointerException with a message that names the
 * parameter or expression. requireNonNull and checkParameterNotNull only delegate to
 * checkNotNullParameter, and areEqual accepts null on either side.
 */
package app.core;

/** Kotlin's null and equality checks (the intrinsics compiled Kotlin calls). */
public class KotlinChecks {
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void requireNonNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkParameterNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkExpressionValueNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * Accepts an index equal to size, as an insertion position does: for size 3, indexes 0 through
     * 3 pass, while -1 or 4 throws.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /**
     * Null equals only null; otherwise first's equals decides, so areEqual(null, "a") is false
     * without any equals call.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }
}
