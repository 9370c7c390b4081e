package app.core;

/** Checks of the limits asked of a dispatcher. */
public final class LimitChecks {
    private LimitChecks() {
    }

    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
