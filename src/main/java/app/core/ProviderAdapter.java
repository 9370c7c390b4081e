/*
 * Invocable whose kind picks the result: kind 0 reads the value of the owner's resolved entry, and
 * any other kind converts the owner's source.
 */
package app.core;

public final class ProviderAdapter implements Invocable {
   public final int kind;
   public final ProviderOwner owner;

   public ProviderAdapter(ProviderOwner owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override // app.core.Invocable
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return ((ResolvedValue) this.owner.resolved.getValue()).value;
         default:
            return Conversions.convert(this.owner.source);
      }
   }
}
