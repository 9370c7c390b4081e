/*
 * Shows an immutable map's entries as a read-only set whose size is fixed at construction.
 * Membership checks ask the map directly. Iteration and array copying go through the EntryListView
 * built by createAsList.
 */
package app.core;

import java.util.Map;

public final class EntrySetView extends ImmutableSetBase {
   public final transient ImmutableMapBase map;
   public final transient Object[] table;
   public final transient int count;

   public EntrySetView(ImmutableMapBase map, Object[] table, int count) {
      this.map = map;
      this.table = table;
      this.count = count;
   }

   @Override
   public final boolean contains(Object object) {
      boolean found = false;
      if(object instanceof Map.Entry) {
         Map.Entry entry = (Map.Entry)object;
         Object key = entry.getKey();
         Object value = entry.getValue();
         // An entry matches only when its value is non-null and equals the map's value for its
         // key. For the map {a=1}, the entries (a,1), (a,2) and (a,null) give true, false and
         // false.
         if(value != null) {
            if(value.equals(this.map.get(key))) {
               found = true;
            } else {
               found = false;
            }
         }
      }

      return found;
   }

   @Override
   public final int copyIntoArray(int offset, Object[] target) {
      return this.asList().copyIntoArray(offset, target);
   }

   @Override
   public final boolean isPartialView() {
      return true;
   }

   @Override
   public final ReadOnlyIterator readOnlyIterator() {
      return this.asList().listIterator(0);
   }

   @Override
   public final int size() {
      return this.count;
   }

   @Override
   public final ImmutableListBase createAsList() {
      return new EntryListView(this);
   }
}
