/*
 * Map for Comparable keys that keeps up to 16 entries in a sorted array, found by binary search,
 * and puts the rest into a TreeMap overflow. The mutators keep every array key below every
 * overflow key. When an insert fills the array, its last entry spills to the overflow; when an
 * array entry is removed, the smallest overflow entry moves back in. Lookups try the array, then
 * the overflow. Every mutator calls checkMutable, so once immutable is set, changes throw.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SortedArrayMap extends AbstractMap
{
    /**
     * Slots 0 to size-1 hold sorted ArrayMapEntry objects; the array gets 16 slots on first put
     * and is dropped by clear.
     */
    public Object[] entries;
    public int size;
    public boolean immutable;
    public volatile SortedEntrySet entrySetView;
    /**
     * Starts as the shared empty map; ensureOverflow swaps in a TreeMap the first time an entry
     * spills, and descendingOverflow is its reverse view.
     */
    public Map overflow = Collections.emptyMap();
    public Map descendingOverflow = Collections.emptyMap();

    public final Set overflowEntries()
    {
        return this.overflow.isEmpty() ? Collections.emptySet() : this.overflow.entrySet();
    }

    /**
     * Returns the key's array index, or -(insertion point + 1) when it is absent. The last entry
     * is compared first, so appends skip the search. Example with keys 10, 20, 30 and key 25: 30
     * is larger, mid 1 (20) moves low to 2, mid 2 (30) moves high to 1, and the result is -3,
     * insertion point 2. An empty array returns -1.
     */
    public final int indexOf(Comparable key) {
        int low = 0;
        int high = this.size - 1;
        if(high >= 0)
        {
            int cmp2 = (key.compareTo(((ArrayMapEntry) this.entries[high]).key));
            if(cmp2 > 0)
            {
                return -(this.size + 1);
            }
            if(cmp2 == 0)
            {
                return high;
            }
        }
        while(low <= high)
        {
            int mid = (low + high) / 2;
            int cmp = (key.compareTo(((ArrayMapEntry) this.entries[mid]).key));
            if(cmp < 0)
            {
                high = mid - 1;
                continue;
            }
            if(cmp > 0)
            {
                low = mid + 1;
                continue;
            }
            
            return mid;
        }
        return -(low + 1);
    }

    /**
     * Returns the old value when the key is already in the array, otherwise null. A key whose
     * insertion point is slot 16 goes to the overflow, and the TreeMap's previous value is
     * returned.
     */
    public final Object putEntry(Comparable key, Object value) {
        this.checkMutable();
        int index = this.indexOf(key);
        if(index >= 0)
            return ((ArrayMapEntry) this.entries[index]).setValue(value);

        this.checkMutable();
        if(this.entries == null)
            this.entries = new Object[16];

        int insert = -(index + 1);
        if(insert >= 16)
            return this.ensureOverflow().put(key, value);

        // Array is full: move its last entry to the overflow map
        if(this.size == 16)
        {
            ArrayMapEntry last = (ArrayMapEntry) this.entries[15];
            this.size = 15;
            this.ensureOverflow().put(last.key, last.value);
        }
        // Shifts slots insert to 14 up by one: with insert 3, twelve entries move into slots 4 to
        // 15, leaving slot 3 free.
        System.arraycopy(this.entries, insert, this.entries, insert + 1, 15 - insert);
        this.entries[insert] = new ArrayMapEntry(this, key, value);
        this.size++;
        return null;
    }

    public final void checkMutable() {
        if(this.immutable) throw new UnsupportedOperationException();
    }

    @Override
    public final void clear()
    {
        this.checkMutable();
        if(this.size != 0)
        {
            // Dropping the array means the next put allocates a fresh 16-slot one.
            this.entries = null;
            this.size = 0;
        }
        if(!this.overflow.isEmpty())
        {
            this.overflow.clear();
        }

    }
    @Override
    public final boolean containsKey(Object key)
    {
        // The key is cast to Comparable, so a non-Comparable key throws ClassCastException; a null
        // key reaches compareTo once the array has entries.
        Comparable comparable = (Comparable)key;
        if(this.indexOf(comparable) >= 0)
        {
            return true;
        }
        else
        {
            return this.overflow.containsKey(comparable);
        }
    }
    @Override
    public final Object put(Object key, Object value)
    {
        return  this.putEntry(((Comparable) key), value);
    }
    /**
     * Closes the gap by shifting later slots down one. Appending the overflow's first and smallest
     * key at the end keeps the array sorted, because overflow keys sort after array keys. It also
     * keeps the array full while the overflow holds entries.
     */
    public final Object removeAt(int index)
    {
        this.checkMutable();
        Object value = ((ArrayMapEntry) this.entries[index]).value;
        System.arraycopy(this.entries, index + 1, this.entries, index, this.size - index - 1);
        this.size--;
        // Refill the freed slot with the smallest overflow entry
        if(!this.overflow.isEmpty())
        {
            Iterator iterator = this.ensureOverflow().entrySet().iterator();
            Map.Entry entry = (Map.Entry) iterator.next();
            this.entries[this.size] = new ArrayMapEntry(this, (Comparable) entry.getKey(), entry.getValue());
            this.size++;
            iterator.remove();
        }
        return value;
    }
    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        else
        {
            if(!(obj instanceof SortedArrayMap))
            {
                return super.equals(obj);
            }
            else
            {
                SortedArrayMap other = (SortedArrayMap)obj;
                int total = this.size();
                if( total != other.size() )
                {
                    return false;
                }
                else
                {
                    // Equal totals but different array counts: fall back to comparing the entry
                    // sets.
                    int numEntries = this.size;
                    if( numEntries != other.size )
                    {
                        return this.entrySet().equals(other.entrySet());
                    }
                    else
                    {
                        for(int i = 0; i < numEntries; ++i)
                        {
                            ArrayMapEntry e = this.getEntry(i);
                            if( !e.equals(other.getEntry(i)))
                            {
                                return false;
                            }
                        }//end for
                        // When the array holds every entry, both overflows are empty, so they need
                        // no comparison.
                        return (numEntries != total ? this.overflow.equals(other.overflow) : true);
                    }
                }
            }
        }
    }

    @Override
    public final int hashCode()
    {
        int result = 0;
        int index = 0;
        for(int index2 = this.size ; index < index2; ++index)
        {
            result += this.entries[index].hashCode();
        }//end for
        if(this.overflow.size() > 0)
        {
            return this.overflow.hashCode() + result;
        }//end if
        return result;
    }
    @Override
    public final Object get(Object key)
    {
        Comparable comparable = (Comparable)key;
        int index = this.indexOf(comparable);
        if(index >= 0)
        {
            return ((ArrayMapEntry) this.entries[index]).value;
        }
        else
        {
            return this.overflow.get(comparable);
        }
    }

    /**
     * The bound is size, not the array length, so slots past the live entries are never returned.
     */
    public final ArrayMapEntry getEntry(int index) {
        if(index < this.size)
        {
            return (ArrayMapEntry)this.entries[index];
        }
        else
        {
            throw (new ArrayIndexOutOfBoundsException(index));
        }
    }

    @Override
    public final Object remove(Object key)
    {
        this.checkMutable();
        Comparable comparable = (Comparable)key;
        int index = this.indexOf(comparable);
        if(index >= 0)
        {
            return this.removeAt(index);
        }
        else
        {
            if(!this.overflow.isEmpty())
            {
                return this.overflow.remove(comparable);
            }
            else
            {
                return null;
            }
        }
    }
    @Override
    public final int size()
    {
        int arraySize = this.size;
        return this.overflow.size() + arraySize;
    }

    @Override
    public final Set entrySet()
    {
        if(this.entrySetView == null)
        {
            this.entrySetView = new SortedEntrySet(this) ;
        }//end if
        return (Set)this.entrySetView;
    }

    public final SortedMap ensureOverflow()
    {
        this.checkMutable();
        // Once a TreeMap is installed it stays, even after it is emptied; the checkMutable call
        // makes any spill on an immutable map throw.
        if(this.overflow.isEmpty() && !(this.overflow instanceof TreeMap))
        {
            TreeMap sMap = new TreeMap();
            this.overflow = sMap;
            this.descendingOverflow = sMap.descendingMap();
        }//end if
        return (SortedMap) this.overflow ;
    }

}//SortedArrayMap
