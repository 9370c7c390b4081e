/*
 * Four result states with fixed integer codes 0 to 3 in declaration order.
 */
package app.core;

public enum ResultCode {
   UNKNOWN(0),
   SUCCESS(1),
   FAILURE(2),
   BACKOFF(3);

   public final int code;

   private ResultCode(int code) {
      this.code = code;
   }
}
