/*
 * Fixed-capacity buffer that returns elements newest-first. The add method moves head one slot
 * back with wraparound and writes there. Once the buffer is full, that slot holds the oldest
 * element, which is overwritten. The get method reads slot (head + i) mod capacity. Iteration and
 * toList go through get, and clone copies the backing array.
 */
package com.wellalin.online.core

import java.util.concurrent.atomic.AtomicInteger

class ReverseCircularArray<T>: Iterable<T>, Cloneable {
    private val arr: Array<Any?>
    private var head = 0
    private var count = 0

    constructor(capacity: Int) {
        arr = arrayOfNulls(capacity)
        head = 0
        count = 0
    }

    constructor(reverseCircularArray: ReverseCircularArray<T>) {
        arr = reverseCircularArray.arr.copyOf()
        count = reverseCircularArray.count
        head = reverseCircularArray.head
    }

    // New elements are written before the current head, so index 0 is always the newest
    fun add(o: T) {
        // Adding the size before the modulo keeps the index non-negative: with capacity 3 and head
        // 0, (0 - 1 + 3) % 3 gives 2.
        this.head = (head - 1 + arr.size) % arr.size
        arr[head] = o
        if (count < arr.size) {
            count++
        }
    }

    fun get(i: Int): T {
        if (count == 0 || i >= count || i < 0) {
            throw IndexOutOfBoundsException(i.toString())
        }
        // The valid elements always fill count consecutive slots starting at head, so no full or
        // not-full branch is needed.
        return arr[(head + i) % arr.size] as T
    }

    fun getMaxIndex() = count - 1

    fun getSize() = count

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private val index = AtomicInteger(0)
            override fun hasNext() = index.get() < getSize()
            override fun next() = get(index.getAndIncrement())
        }
    }

    fun toList() = iterator().asSequence().toList()

    public override fun clone(): ReverseCircularArray<T> = ReverseCircularArray(this)
}
