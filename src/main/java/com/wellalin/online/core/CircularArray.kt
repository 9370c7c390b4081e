/*
 * Keeps the most recent elements up to a fixed capacity and returns them oldest-first by index.
 * Once the array is full, each add overwrites the oldest slot. The add method advances tail with
 * wraparound, and get uses head to turn a logical index into a slot. Iteration, toList and clone
 * all read through get or copy the backing array.
 */
package com.wellalin.online.core

import java.util.concurrent.atomic.AtomicInteger

class CircularArray<T>: Iterable<T>, Cloneable {
    private val arr: Array<Any?>
    private var tail = -1
    private var count = 0
    // Index of the oldest element once the buffer has wrapped around
    private val head: Int
        get() = if (count == arr.size) (tail + 1) % count else 0

    constructor(capacity: Int) {
        arr = arrayOfNulls(capacity)
    }

    constructor(circularArray: CircularArray<T>) {
        arr = circularArray.arr.copyOf()
        count = circularArray.count
        tail = circularArray.tail
    }

    fun add(o: T) {
        this.tail = (tail + 1) % arr.size
        arr[tail] = o
        if (count < arr.size) {
            count++
        }
    }

    fun get(i: Int): T {
        if (count == 0 || i >= count || i < 0) {
            throw IndexOutOfBoundsException(i.toString())
        }
        // Until the array is full, slots 0 to count-1 hold elements in insertion order. With
        // capacity 3, adding a, b, c and d gives [d,b,c] and head 1, so get(0) is b and get(2) is
        // slot 0, d.
        return (if (count == arr.size) arr[(head + i) % arr.size] else arr[i]) as T
    }

    fun getMaxIndex() = count - 1
    fun getSize() = count

    override fun iterator() = object : Iterator<T> {
        // The iterator reads live through getSize and get, so adds made during iteration change
        // what later next calls return.
        private val index = AtomicInteger(0)
        override fun hasNext() = index.get() < getSize()
        override fun next() = get(index.getAndIncrement())
    }

    fun toList() = iterator().asSequence().toList()

    public override fun clone(): CircularArray<T> = CircularArray(this)
}
