package app.core;

import java.io.Serializable;

/** Mutable long cell shared by reference. */
public final class LongHolder implements Serializable {
    public long value;
}
