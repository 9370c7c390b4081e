package app.core;

/** Something TargetRunner runs (library leftover). */
public interface RunnableTarget {
    void run();
}
