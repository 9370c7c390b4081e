/*
 * Serializable wrapper around a throwable passed through Checks.requireNonNull on construction;
 * equals compares the wrapped throwables with Checks.areEqual, hashCode is the throwable's own,
 * and toString prints Failure(<throwable>).
 */
package app.core;

import java.io.Serializable;

public final class Failure implements Serializable {

    public final Throwable exception;

    public Failure(Throwable th) {
        Checks.requireNonNull(th, "exception");
        this.exception = th;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof Failure) && Checks.areEqual(this.exception, ((Failure) other).exception);
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
