/*
 * Closed int range from start to endInclusive whose equality and hash look only at the bounds,
 * with every empty range treated as equal.
 */
package app.core;

public final class IntRange extends AbstractIntRange implements ClosedRange, SortableItem {
   /**
    * A start of 1 above an end of 0 makes this range empty.
    */
   public static final IntRange EMPTY = new IntRange(1, 0, 1);

   public IntRange(int start, int endInclusive, int step) {
      super(start, endInclusive, step);
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (other instanceof IntRange) {
         // Any two empty ranges are equal whatever their bounds, which matches the -1 hash shared
         // by all empty ranges; step is never compared.
         if (this.isEmpty() && ((IntRange)other).isEmpty()) {
            result = true;
         } else {
            IntRange range = (IntRange)other;
            if (this.start == range.start && this.endInclusive == range.endInclusive) {
               result = true;
            } else {
               result = false;
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final Comparable getEndInclusive() {
      return this.endInclusive;
   }

   @Override
   public final Comparable getStart() {
      return this.start;
   }

   @Override
   public final int hashCode() {
      // Non-empty ranges hash as start * 31 + end, so 2..5 gives 67.
      return this.isEmpty() ? -1 : this.start * 31 + this.endInclusive;
   }

   @Override
   public final boolean isEmpty() {
      boolean empty;
      if (this.start > this.endInclusive) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   @Override
   public final String toString() {
      // Prints the bounds even when the range is empty, as in "1..0".
      return this.start + ".." + this.endInclusive;
   }
}
