package app.core;

import java.util.ArrayList;
import java.util.List;

/** Sets and restores the thread state of a context's thread-context parts. */
public final class ThreadContextUtils {
    /** The state of a context that has no thread-context parts: nothing to restore. */
    public static final Object EMPTY_STATE = new Object();

    private ThreadContextUtils() {
    }

    /**
     * Sets the thread state of each thread-context part of context, in order, and returns the old
     * states (EMPTY_STATE when it has none). The callers here pass no precounted parts (null).
     */
    public static Object updateThreadContext(ExecutionContext context, Object counted) {
        List<Object[]> saved = new ArrayList<>();
        for (ExecutionContext.Element part : CombinedContext.partsOf(context)) {
            if (part instanceof ThreadContextElement) {
                saved.add(new Object[] {part, ((ThreadContextElement) part).updateThreadContext(context)});
            }
        }
        return saved.isEmpty() ? EMPTY_STATE : saved;
    }

    /** Puts back the old states that updateThreadContext returned, last part first. */
    public static void restoreThreadContext(ExecutionContext context, Object state) {
        if (state == EMPTY_STATE || state == null) {
            return;
        }
        List<Object[]> saved = (List<Object[]>) state;
        for (int i = saved.size() - 1; i >= 0; i--) {
            ((ThreadContextElement) saved.get(i)[0]).restoreThreadContext(context, saved.get(i)[1]);
        }
    }
}
