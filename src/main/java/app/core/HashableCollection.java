package app.core;

import java.util.Iterator;

/** A collection whose hash is the sum of its elements' hashes (library leftover). */
public interface HashableCollection {
    Iterator iterator();
}
