/*
 * Random-access list that reports and can switch off its modifiability and makes mutable copies of
 * a given capacity.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

public interface ModifiableList<E> extends List<E>, RandomAccess {
   ModifiableList mutableCopyWithCapacity(int capacity);

   void makeImmutable();

   boolean isModifiable();
}
