package app.core;

/**
 * Shared table with 128 initially empty rows.
 */
public final class LookupTable {

    public static final LookupTable instance;
    public int[][] cache;

    static {
        LookupTable table = new LookupTable();
        // Rows start as null, so each row must be allocated before anything is written into it.
        table.cache = new int[128][];
        instance = table;
    }
}
