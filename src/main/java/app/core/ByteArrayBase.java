package app.core;

import java.util.Arrays;

/**
 * Bytes compared by their content. The first bytes, given when it is made, make its hash code;
 * {@link #getBytes()} gives all of them.
 */
public abstract class ByteArrayBase {
    private final int hash;

    protected ByteArrayBase(byte[] head) {
        this.hash = Arrays.hashCode(head);
    }

    public abstract byte[] getBytes();

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayBase && hash == other.hashCode()
                && Arrays.equals(getBytes(), ((ByteArrayBase) other).getBytes());
    }
}
