package app.core;

/**
 * Which clock a component reads: 1 the wall clock, 0 the time since boot.
 */
public final class ModeOption {
    public final int kind;

    public ModeOption(int kind) {
        this.kind = kind;
    }
}
