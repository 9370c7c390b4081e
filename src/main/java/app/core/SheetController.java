package app.core;

/** Settle state of a bottom sheet (library leftover). */
public final class SheetController {
    public boolean settleScheduled;
    public Object behavior;
    public int targetState;
}
