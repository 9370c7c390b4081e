/*
 * Client builder whose w0 override never returns a client: options.getClass() raises
 * NullPointerException for null options, and any other value ends in ClassCastException.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientBuilder extends com.google.android.gms.common.api.a_2 {
   @Override
   public final ApiClientHandle w0(Context context, Looper looper, ClientConfig settings, Object options, GoogleApiClient.a_2 callbacks, GoogleApiClient.b failureListener) {
      options.getClass();
      throw new ClassCastException();
   }
}
