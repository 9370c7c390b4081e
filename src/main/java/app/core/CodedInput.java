package app.core;

/** Reads encoded message fields from a range of bytes. */
public final class CodedInput {
    public final byte[] buffer;
    public final int limit;
    public final boolean immutable;
    public int position;

    private CodedInput(byte[] buffer, int offset, int length, boolean immutable) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
        this.immutable = immutable;
    }

    /** A reader of {@code length} bytes from {@code offset}; {@code immutable}: the bytes won't change. */
    public static CodedInput create(byte[] buffer, int offset, int length, boolean immutable) {
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new IllegalArgumentException("Bad range " + offset + "+" + length + " of " + buffer.length);
        }
        return new CodedInput(buffer, offset, length, immutable);
    }
}
