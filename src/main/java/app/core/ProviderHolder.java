/*
 * Shared provider whose get returns the contents of a ValueHolder, cast to ProvidedValue. The
 * holder wraps a DefaultProvidedValue created in the constructor.
 */
package app.core;

public final class ProviderHolder implements InstanceProvider {
   public static final ProviderHolder INSTANCE = new ProviderHolder();
   public final ValueHolder lazy;

   public ProviderHolder() {
      DefaultProvidedValue value = new DefaultProvidedValue();
      lazy = new ValueHolder(value);
   }

   @Override // app.core.InstanceProvider
   public final Object get() {
      return (ProvidedValue)lazy.value;
   }
}
