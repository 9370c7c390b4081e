package app.core;

/** Runs a RunnableTarget (library leftover). */
public final class TargetRunner {
    public static void runOn(RunnableTarget target) {
        target.run();
    }
}
