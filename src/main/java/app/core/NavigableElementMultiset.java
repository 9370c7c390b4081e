/*
 * Counting collection whose elementSet is narrowed to return a NavigableSet.
 */
package app.core;

import java.util.NavigableSet;

@RetainedAnnotation
@PlatformCompatible
interface NavigableElementMultiset<E> extends CountingCollection<E> {
    @Override
    NavigableSet elementSet();
}
