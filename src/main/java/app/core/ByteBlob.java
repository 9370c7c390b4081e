/*
 * Keeps its own copy of the bytes and hands out copies, so equality and hashing stay content-based
 * even if callers change their arrays later; a null array throws.
 */
package app.core;

/** Bytes kept as a value. */
public final class ByteBlob {
    private final byte[] bytes;

    public ByteBlob(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteBlob && java.util.Arrays.equals(bytes, ((ByteBlob) other).bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }
}
