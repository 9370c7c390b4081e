/*
 * Groups a StateEngine, an item list, a StateOwner and a label into one holder with final fields;
 * the list is kept exactly as the caller passed it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharedState {
    public static final int FLAGS_NONE = 0;
    public final StateEngine engine;
    public final List items;
    public final String label;
    public final StateOwner owner;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public SharedState(StateEngine stateEngine, List list, StateOwner stateOwner, String label) {
        this.engine = stateEngine;
        this.items = list;
        this.owner = stateOwner;
        this.label = label;
    }
}
