/*
 * Options value for an API that takes none: all instances are equal and share one hash code
 * derived from the class.
 */
package app.core;

import java.util.Arrays;

public final class NoOptionsKey implements com.google.android.gms.common.api.Api.ApiOptions.NotRequiredOptions {
   @Override
   public final boolean equals(Object other) {
      return other instanceof NoOptionsKey;
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{NoOptionsKey.class});
   }
}
