/*
 * Buffers snapshot tasks per resource name in two ways until drain hands them over. Tagged
 * snapshots keep only the latest per tag; ordered snapshots keep every entry in arrival order, up
 * to 512 per resource. Reaching that cap discards the ordered list and marks the resource as
 * overflowed, so later ordered puts fail until takeOverflow clears the mark. All methods are
 * synchronized on the instance.
 */
package com.wellalin.online.gui.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OverlaySnapshotQueue {
    private final Map<String, LinkedHashMap<String, Runnable>> pending = new LinkedHashMap<>();
    private final Map<String, List<Runnable>> ordered = new LinkedHashMap<>();
    private final Set<String> overflowed = new HashSet<>();

    synchronized boolean putOrdered(String resourceName, Runnable snapshot) {
        // A resource stays overflowed until takeOverflow or remove, even across drain.
        if (overflowed.contains(resourceName)) return false;
        List<Runnable> snapshots = ordered.get(resourceName);
        if (snapshots == null) {
            snapshots = new ArrayList<>();
            ordered.put(resourceName, snapshots);
        }
        // When 512 are already queued, the new one is refused and the 512 are dropped too, not
        // just the newest.
        if (snapshots.size() >= 512) {
            ordered.remove(resourceName);
            overflowed.add(resourceName);
            return false;
        }
        snapshots.add(snapshot);
        return true;
    }

    /**
     * Returns true only once per overflow, clearing the mark so ordered puts are accepted again.
     */
    synchronized boolean takeOverflow(String resourceName) {
        return overflowed.remove(resourceName);
    }

    synchronized void put(String resourceName, String tag, Runnable snapshot) {
        LinkedHashMap<String, Runnable> byTag = pending.get(resourceName);
        if (byTag == null) {
            byTag = new LinkedHashMap<>();
            pending.put(resourceName, byTag);
        }
        // Removing first moves a re-put tag to the end of the order; a plain put on an existing
        // key would keep its old position.
        byTag.remove(tag);
        byTag.put(tag, snapshot);
    }

    synchronized List<Runnable> drain(String resourceName) {
        LinkedHashMap<String, Runnable> byTag = pending.remove(resourceName);
        // Tagged snapshots come first in tag order, then the ordered ones; an unknown resource
        // gives an empty list.
        List<Runnable> snapshots = byTag == null ? new ArrayList<>() : new ArrayList<>(byTag.values());
        List<Runnable> orderedSnapshots = ordered.remove(resourceName);
        if (orderedSnapshots != null) snapshots.addAll(orderedSnapshots);
        return snapshots;
    }

    synchronized void remove(String resourceName) {
        pending.remove(resourceName);
        ordered.remove(resourceName);
        overflowed.remove(resourceName);
    }

    synchronized void clear() {
        pending.clear();
        ordered.clear();
        overflowed.clear();
    }
}
