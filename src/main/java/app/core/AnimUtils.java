package app.core;

/** Animation arithmetic. */
public final class AnimUtils {
    private AnimUtils() {
    }

    /** The value at fraction between start (0) and end (1). */
    public static int lerp(float fraction, int start, int end) {
        return start + Math.round(fraction * (end - start));
    }
}
