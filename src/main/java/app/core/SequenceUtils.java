/*
 * Static helpers that turn sequences into lists and build sequences from functions, seeds and
 * iterators.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends CommonUtils {
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        // No elements give the shared EmptyListValue.INSTANCE and one gives ListUtils.listOf, so
        // only two or more elements produce a new ArrayList.
        if (!it.hasNext()) {
            return EmptyListValue.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return ListUtils.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        do {
            arrayList.add(it.next());
        } while (it.hasNext());
        return arrayList;
    }

    public static DerivedSequence mapSequence(Sequence sequence, ValueFunction valueFunction) {
        Checks.requireNonNull(valueFunction, "transform");
        // The inner DerivedSequence applies valueFunction, and the result is wrapped again with
        // ProxyInvoker(4).
        return new DerivedSequence(new DerivedSequence(sequence, valueFunction), new ProxyInvoker(4));
    }

    public static Object firstOrNull(DerivedSequence sequence) {
        DerivedSequenceIterator iterator = new DerivedSequenceIterator(sequence);
        if (iterator.hasNext()) {
            return iterator.next();
        }
        // Null is returned both for an empty sequence and for a null first element, so callers
        // can't tell these apart.
        return null;
    }

    public static Sequence generateSequence(ValueFunction nextFunction, Object seed) {
        Checks.requireNonNull(nextFunction, "nextFunction");
        // A null seed yields EmptyIterable.EMPTY; otherwise the seed is wrapped in ValueProvider
        // and paired with nextFunction.
        return seed == null ? EmptyIterable.EMPTY : new DerivedSequence(new ValueProvider(seed, 2), nextFunction);
    }

    public static Sequence asSequence(Iterator iterator) {
        Checks.requireNonNull(iterator, "<this>");
        return new ConstrainedSequence(new IteratorWrapper(iterator, 2));
    }
}
