/*
 * Orders SortableItems so that TrailingItems always come last. The rest are ordered by the
 * SortStrategy when one is set, or otherwise by each item's own sort key.
 */
package app.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ItemComparator implements Comparator {
    public final RefreshCoordinator config;
    public final SortStrategy sorter;

    public ItemComparator(SortStrategy sortStrategy, RefreshCoordinator refreshCoordinator) {
        this.sorter = sortStrategy;
        this.config = refreshCoordinator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        SortableItem first = (SortableItem) obj;
        boolean z = first instanceof TrailingItem;
        SortableItem second = (SortableItem) obj2;
        if (z) {
            // Two TrailingItems compare equal; a TrailingItem against any other item is greater.
            return second instanceof TrailingItem ? 0 : 1;
        } else if (second instanceof TrailingItem) {
            return -1;
        } else {
            SortStrategy sortStrategy = this.sorter;
            if (sortStrategy == null) {
                return first.getSortKey().compareTo(second.getSortKey());
            }
            List asList = Arrays.asList(first, second);
            // The strategy's value is converted to long and then narrowed to int, so only values
            // within int range keep their sign.
            return (int) NumberConversions.toLong(sortStrategy.sort(this.config, asList).getValue());
        }
    }
}
