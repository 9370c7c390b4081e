/*
 * Iterator adapter that casts each element of the wrapped iterator to String and wraps it in a new
 * ServerEntry on demand. Any other element type throws ClassCastException. remove keeps the
 * Iterator default.
 */
package app.core;

import java.util.Iterator;

public final class ServerNameIterator implements Iterator {

    public final Iterator iterator;

    public ServerNameIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        String fullName = (String) iterator.next();
        return new ServerEntry(fullName);
    }
}
