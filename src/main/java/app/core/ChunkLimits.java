package app.core;

/** Limits of the char-array pool. */
public final class ChunkLimits {
    /** Most chars the pool keeps in all. */
    public static final int MAX_SIZE = 1 << 20;
}
