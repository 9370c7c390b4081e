package app.core;

/** The process-wide pool of char arrays. */
public final class ChunkPools {
    public static final ChunkPool shared = new ChunkPool();
}
