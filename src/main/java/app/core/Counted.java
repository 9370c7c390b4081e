/*
 * Declares one method, count(), that returns an int from each implementer.
 */
package app.core;

public interface Counted {
    int count();
}
