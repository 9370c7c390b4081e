package app.core;

/** Char arrays kept for reuse by text buffers; size is their total length. */
public final class ChunkPool {
    public int size;
    public final ChunkDeque chunks = new ChunkDeque();
}
