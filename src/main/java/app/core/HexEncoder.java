/*
 * Encodes bytes as two digits each from a 16-character alphabet, using a 512-entry lookup table
 * that the constructor fills once.
 */
package app.core;

import java.io.IOException;

public final class HexEncoder extends BaseEncoder {
    public final char[] hexTable;

    public HexEncoder(HexAlphabet alphabet) {
        super(alphabet, null);
        this.hexTable = new char[512];
        char[] alphabetChars = alphabet.chars;
        // Each nibble from 0 to 15 indexes the alphabet directly, so any other length is rejected.
        if (alphabetChars.length != 16) {
            throw new IllegalArgumentException();
        }
        // First 256 entries hold each byte's high-nibble digit, the next 256 its low-nibble digit.
        for (int i = 0; i < 256; i++) {
            char[] table = this.hexTable;
            table[i] = alphabetChars[i >>> 4];
            table[i | 256] = alphabetChars[i & 15];
        }
    }

    @Override
    public final void appendBytes(StringBuilder sb, byte[] bytes, int i) throws IOException {
        // Checks that the count i lies within 0..bytes.length before reading, and only the first i
        // bytes are encoded.
        ParcelWriter.checkPositionIndexes(0, i, bytes.length);
        for (int index = 0; index < i; index++) {
            // Masking makes the byte unsigned; for example, byte -1 becomes 255, which gives
            // alphabet[15] twice.
            int value = bytes[index] & 255;
            sb.append(this.hexTable[value]);
            sb.append(this.hexTable[value | 256]);
        }
    }
}
