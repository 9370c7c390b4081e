package app.core;

/** Base of the map helpers. */
public abstract class MapsBase {
    public final int kind;

    protected MapsBase(int kind) {
        this.kind = kind;
    }
}
