/*
 * Two-value enum, NOT_SET and EVENT_OVERRIDE, paired with codes 0 and 5 in its static block.
 */
package app.core;

import android.util.SparseArray;

public enum EventMode {
    NOT_SET,
    EVENT_OVERRIDE;

    static {
        SparseArray sparseArray = new SparseArray();
        sparseArray.put(0, NOT_SET);
        sparseArray.put(5, EVENT_OVERRIDE);
    }
}
