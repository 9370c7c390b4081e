/*
 * Copyable whose per-index copy ignores the index and returns a whole copy.
 */
package app.core;

public interface Copyable2 extends Copyable {
    Copyable2 copy();

    default Copyable copyFor(int i) {
        return copy();
    }


}//Copyable2
