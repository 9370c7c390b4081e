/*
 * Holds a failure cause and a handled flag kept as a volatile int, 1 for handled and 0 otherwise,
 * which HANDLED_UPDATER can change atomically.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class Fault {
    /**
     * The updater finds its field by the name string, so renaming _handled$volatile breaks class
     * initialization.
     */
    public static final AtomicIntegerFieldUpdater HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(Fault.class, "_handled$volatile");
    public final Throwable cause;
    private volatile int _handled$volatile;

    public Fault(Throwable cause, boolean handled) {
        this.cause = cause;
        this._handled$volatile = handled ? 1 : 0;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '[' + this.cause + ']';
    }
}
