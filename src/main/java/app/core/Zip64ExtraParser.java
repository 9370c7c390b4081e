/*
 * Callback invoked once per zip extra-field record with its header id and data size, filling in
 * ZIP64 values. For id 1 it rejects a repeated or too-short record, then checks uncompressed size,
 * compressed size and local header offset in that order, and replaces each one holding the 32-bit
 * sentinel with the next 8-byte value read from source. Other ids are ignored, and each call
 * returns Done.INSTANCE.
 */
package app.core;

import java.io.IOException;

// Handles one (header id, data size) pair of a zip extra field. Id 1 holds the ZIP64 values.
public final class Zip64ExtraParser extends LambdaBase implements ServerConfig {
  public final BooleanFlag zip64Flag;
  public final long minLength;
  public final LongHolder uncompressedSize;
  public final ZipInput source;
  public final LongHolder compressedSize;
  public final LongHolder localHeaderOffset;

  public Zip64ExtraParser(
      BooleanFlag zip64Flag,
      long minLength,
      LongHolder uncompressedSize,
      ZipInput source,
      LongHolder compressedSize,
      LongHolder localHeaderOffset) {
    super(2);
    this.zip64Flag = zip64Flag;
    this.minLength = minLength;
    this.uncompressedSize = uncompressedSize;
    this.source = source;
    this.compressedSize = compressedSize;
    this.localHeaderOffset = localHeaderOffset;
  }

  @Override
  public final Object invoke(Object tag, Object dataSize) {
    try {
      int id = ((Number) tag).intValue();
      long size = ((Number) dataSize).longValue();
      if (id == 1) {
        // The flag is shared across calls, so a second id-1 record in the same extra field fails.
        if (zip64Flag.value) {
          throw new IOException("bad zip: zip64 extra repeated");
        }
        zip64Flag.value = true;
        if (size < minLength) {
          throw new IOException("bad zip: zip64 extra too short");
        }
        // 0xFFFFFFFF means the real value is stored in this extra field.
        LongHolder uncompressedRef = uncompressedSize;
        long value = uncompressedRef.value;
        ZipInput source2 = source;
        // Reads must follow field order: if only compressed size and offset hold the sentinel, the
        // first long read fills compressed size and the second fills the offset.
        uncompressedRef.value = value == 4294967295L ? source2.readLong() : value;
        LongHolder compressedRef = compressedSize;
        long compressed = compressedRef.value;
        compressedRef.value = compressed == 4294967295L ? source2.readLong() : compressed;
        LongHolder offsetRef = localHeaderOffset;
        long offset = offsetRef.value;
        offsetRef.value = offset == 4294967295L ? source2.readLong() : offset;
      }
      return Done.INSTANCE;
    } catch (Throwable _ex) {
      // rethrow casts to an inferred unchecked type, so a checked IOException passes out of invoke
      // unwrapped.
      throw rethrow(_ex);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}
