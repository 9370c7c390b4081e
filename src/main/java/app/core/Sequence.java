package app.core;

import java.util.Iterator;

/** A sequence of values, read through a new iterator each time. */
public interface Sequence {
    Iterator iterator();
}
