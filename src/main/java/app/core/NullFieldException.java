/*
 * NullPointerException subtype with an optional message.
 */
package app.core;

public final class NullFieldException extends NullPointerException {
   public NullFieldException() {
   }

   public NullFieldException(String message) {
      super(message);
   }
}
