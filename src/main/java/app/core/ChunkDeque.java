package app.core;

/** The char arrays a ChunkPool keeps for reuse. */
public final class ChunkDeque extends java.util.ArrayDeque<char[]> {
}
