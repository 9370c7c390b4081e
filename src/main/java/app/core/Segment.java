/*
 * Node of a circular doubly linked list of byte buffers, where the readable bytes are data from
 * pos up to limit. owner marks a segment that may be written into. shared marks an array also
 * visible through another segment, so its bytes must not move. push and pop splice nodes into the
 * ring, share makes a non-owner view over the same array, and writeTo copies bytes into another
 * segment.
 */
package app.core;

public final class Segment {
    public final byte[] data;
    public Segment next;
    public final boolean owner;
    public int pos;
    public Segment prev;
    public int limit;
    public boolean shared;

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    /**
     * Unlinks this node and returns its successor, or null if it was alone in the ring; prev and
     * next must both be set.
     */
    public final Segment pop() {
        Segment next = this.next;
        if (next == this) {
            next = null;
        }
        Segment segment = this.prev;
        KotlinChecks.checkNotNull(segment);
        segment.next = this.next;
        Segment segment2 = this.next;
        KotlinChecks.checkNotNull(segment2);
        segment2.prev = this.prev;
        this.next = null;
        this.prev = null;
        return next;
    }

    /**
     * Inserts segment directly after this one; this node must already be linked, because next must
     * be non-null.
     */
    public final void push(Segment segment) {
        KotlinChecks.checkParameterNotNull(segment, "segment");
        segment.prev = this;
        segment.next = this.next;
        Segment segment2 = this.next;
        KotlinChecks.checkNotNull(segment2);
        segment2.prev = segment;
        this.next = segment;
    }

    public final Segment share() {
        // Marking this segment shared stops writeTo from compacting its array, which the new view
        // also reads.
        this.shared = true;
        return new Segment(this.data, this.pos, this.limit, true, false);
    }

    public final void writeTo(Segment sink, int byteCount) {
        KotlinChecks.checkParameterNotNull(sink, "sink");
        if (!sink.owner) {
            throw new IllegalStateException("only owner can write");
        }
        int sinkLimit = sink.limit;
        int newLimit = sinkLimit + byteCount;
        byte[] sinkData = sink.data;
        // Example: sink pos 6000, limit 8000 and 1000 incoming bytes would end at 9000. The 2000
        // unread bytes plus 1000 fit, so the unread bytes shift to 0, limit becomes 2000, and the
        // copy lands at 2000 to 3000.
        if (newLimit > 8192) {
            // Compacting a shared array would change what the other views read, so this case
            // throws.
            if (sink.shared) {
                throw new IllegalArgumentException();
            }
            int sinkPos = sink.pos;
            if ((sinkLimit + byteCount) - sinkPos > 8192) {
                throw new IllegalArgumentException();
            }
            // Move the sink's unread bytes to the front to make room.
            ArrayUtils.copyInto(sinkData, 0, sinkPos, sinkData, sinkLimit);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }
        int destOffset = sink.limit;
        int start = this.pos;
        ArrayUtils.copyInto(this.data, destOffset, start, sinkData, start + byteCount);
        sink.limit += byteCount;
        this.pos += byteCount;
    }

    public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        KotlinChecks.checkParameterNotNull(data, "data");
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }
}
