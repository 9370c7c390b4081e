/*
 * Function reference that passes a Throwable argument to its receiver's handle method and returns
 * Done.INSTANCE.
 */
package app.core;

public final class ThrowableHandler extends FunctionRef implements ValueFunction {
   public ThrowableHandler(int arity, Object receiver, Class owner, String name, String signature, int flags) {
      super(arity, receiver, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object value) {
      Throwable error = (Throwable)value;
      ((ExceptionReceiver)this.receiver).handle(error);
      return Done.INSTANCE;
   }
}
