/*
 * Merges two contexts into a new keyed map in which the second context's parts replace parts of
 * the first with the same key; plus builds such a merge and leaves this context as it is.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A context of several parts, kept in the order they were added, one per key. */
public final class CombinedContext implements ExecutionContext {
    private final Map<Object, Element> parts = new LinkedHashMap<>();

    public static CombinedContext of(ExecutionContext first, ExecutionContext second) {
        CombinedContext combined = new CombinedContext();
        for (Element part : partsOf(first)) {
            combined.parts.put(part.getKey(), part);
        }
        for (Element part : partsOf(second)) {
            // Removing before putting moves a replaced key to the end, whereas a plain put would
            // keep the first context's position; example: first [A,B] plus second [A'] gives
            // [B,A'].
            combined.parts.remove(part.getKey());
            combined.parts.put(part.getKey(), part);
        }
        return combined;
    }

    /** The parts of a context, in order (none for null). */
    public static List<Element> partsOf(ExecutionContext context) {
        List<Element> list = new ArrayList<>();
        // A combined context gives all its parts, a single element gives itself, and any other
        // context gives nothing.
        if (context instanceof CombinedContext) {
            list.addAll(((CombinedContext) context).parts.values());
        } else if (context instanceof Element) {
            list.add((Element) context);
        }
        return list;
    }

    @Override
    public Element get(Object key) {
        return parts.get(key);
    }

    @Override
    public ExecutionContext plus(ExecutionContext other) {
        return of(this, other);
    }
}
