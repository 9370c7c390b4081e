/*
 * Holds a byte array, passes a copy of its first 25 bytes to the base class, and returns the full
 * array from getBytes.
 */
package app.core;

import java.util.Arrays;

public final class ByteArrayParcelable extends ByteArrayBase {
   public final byte[] bytes;

   public ByteArrayParcelable(byte[] bytes) {
      super(Arrays.copyOfRange(bytes, 0, 25));
      this.bytes = bytes;
   }

   @Override
   public final byte[] getBytes() {
      return this.bytes;
   }
}
