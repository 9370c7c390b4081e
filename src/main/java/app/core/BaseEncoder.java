package app.core;

import java.io.IOException;

/** Writes bytes as text in the digits of its alphabet. */
public abstract class BaseEncoder {
    public final HexAlphabet alphabet;
    public final Character paddingChar;

    protected BaseEncoder(HexAlphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    /** Appends the text of the first {@code length} bytes. */
    public abstract void appendBytes(StringBuilder sb, byte[] bytes, int length) throws IOException;
}
