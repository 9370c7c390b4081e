/*
 * Immutable holder for four optional user statistics: session time, session count, amount spent
 * and a purchase list, each of which may be null. The four-argument constructor stores the values
 * as given. The masked constructor first nulls the chosen arguments, and the no-argument
 * constructor uses it to null all four. getHasAtLeastOnePropertySet reports whether any of the
 * four is non-null.
 */
package app.core;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class UserEventData {

    @Nullable
    private final Long sessionTime;

    @Nullable
    private final Integer sessionCount;

    @Nullable
    private final BigDecimal amountSpent;

    @Nullable
    private final List<Purchase> purchases;

    public UserEventData() {
        // Mask 15 sets bits 1, 2, 4 and 8, so all four fields end up null.
        this(null, null, null, null, 15, null);
    }

    @Nullable
    public final BigDecimal getAmountSpent() {
        return this.amountSpent;
    }

    public final boolean getHasAtLeastOnePropertySet() {
        // False only when all four are null. For example, a session count of 0 on its own still
        // gives true.
        return (this.sessionTime == null && this.sessionCount == null && this.amountSpent == null && this.purchases == null) ? false : true;
    }

    @Nullable
    public final List<Purchase> getPurchases() {
        return this.purchases;
    }

    @Nullable
    public final Integer getSessionCount() {
        return this.sessionCount;
    }

    @Nullable
    public final Long getSessionTime() {
        return this.sessionTime;
    }

    public UserEventData(@Nullable Long l, @Nullable Integer num, @Nullable BigDecimal bigDecimal, @Nullable List<Purchase> list) {
        this.sessionTime = l;
        this.sessionCount = num;
        this.amountSpent = bigDecimal;
        this.purchases = list;
    }

    // Each set bit of the mask makes the matching argument fall back to null.
    public UserEventData(Long l, Integer num, BigDecimal bigDecimal, List list, int i, ConstructorMarker constructorMarker) {
        this((i & 1) != 0 ? null : l, (i & 2) != 0 ? null : num, (i & 4) != 0 ? null : bigDecimal, (i & 8) != 0 ? null : list);
    }
}
