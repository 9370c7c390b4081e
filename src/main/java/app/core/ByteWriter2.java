package app.core;

/** A fixed-size byte writer: position written so far, limit its size (library leftover). */
public class ByteWriter2 {
    public int position;
    public int limit;
}
