/*
 * Decodes the message in one pass over the input bytes. It reads each tag, keeps fields 1 and 3
 * and skips all other fields by wire type, and pos is a one-element array so that readVarint can
 * advance the shared cursor. Varint, 64-bit, 32-bit and length-delimited fields are accepted,
 * while groups (wire types 3 and 4) and any other type throw. Empty input yields version 0 and
 * empty key bytes.
 */
package app.core;

import java.util.Arrays;

/**
 * The serialized XChaCha20-Poly1305 key message: version (field 1, varint) and key value (field 3,
 * bytes), read from the protobuf wire format; other fields are skipped.
 */
public final class XChaChaKeyProto {
    private int version;
    /**
     * Starts as empty bytes, so a message with no field 3 still returns a non-null key value.
     */
    private ByteData keyValue = new ByteData(new byte[0]);

    private XChaChaKeyProto() {
    }

    public static XChaChaKeyProto parseFrom(ByteData data, ProtoExtensions extensions) throws ProtoParseException {
        byte[] in = data.toByteArray();
        XChaChaKeyProto message = new XChaChaKeyProto();
        int[] pos = {0};
        while (pos[0] < in.length) {
            long tag = readVarint(in, pos);
            // A tag is field << 3 | wire type; for example 0x1A gives field 3, type 2, and 0x08
            // gives field 1, type 0.
            int field = (int) (tag >>> 3);
            int wireType = (int) (tag & 7);
            if (field == 0) {
                throw new ProtoParseException("Invalid tag 0");
            }
            if (wireType == 0) {
                long value = readVarint(in, pos);
                if (field == 1) {
                    // The cast keeps the low 32 bits, and a repeated field 1 overwrites the
                    // earlier value.
                    message.version = (int) value;
                }
            } else if (wireType == 2) {
                long length = readVarint(in, pos);
                // Checked against the remaining bytes before the cast, so a length past the end,
                // or a varint large enough to read as negative, throws instead of overflowing end.
                if (length < 0 || length > in.length - pos[0]) {
                    throw new ProtoParseException("Truncated length-delimited field");
                }
                int end = pos[0] + (int) length;
                if (field == 3) {
                    message.keyValue = new ByteData(Arrays.copyOfRange(in, pos[0], end));
                }
                pos[0] = end;
            } else if (wireType == 1 || wireType == 5) {
                // Skips 8 bytes for type 1 and 4 for type 5; the check follows the jump, so a
                // field cut short throws after pos has passed the end.
                pos[0] += wireType == 1 ? 8 : 4;
                if (pos[0] > in.length) {
                    throw new ProtoParseException("Truncated fixed-size field");
                }
            } else {
                throw new ProtoParseException("Unsupported wire type " + wireType);
            }
        }
        return message;
    }

    private static long readVarint(byte[] in, int[] pos) throws ProtoParseException {
        long value = 0;
        // Seven payload bits per byte, lowest group first, and a set high bit means more bytes
        // follow. For example 0xAC 0x02 gives 0x2C | 2 << 7 = 300. Ten bytes fit (shifts 0 to 63),
        // and a tenth byte that still has its high bit set ends the loop and throws.
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= in.length) {
                throw new ProtoParseException("Truncated varint");
            }
            int b = in[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new ProtoParseException("Malformed varint");
    }

    public int getVersion() {
        return version;
    }

    public ByteData getKeyValue() {
        return keyValue;
    }
}
