package app.core;

import java.util.Collection;
import java.util.Set;

/** A collection that counts how often each element occurs; {@link #elementSet()} gives each element once. */
public interface CountingCollection<E> extends Collection<E> {
    Set elementSet();
}
