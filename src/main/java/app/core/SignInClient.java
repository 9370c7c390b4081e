/*
 * Play services client for the identity sign-in service, bound under service id 212 through the
 * descriptor and start action it returns. It sets a minimum service version, reports the features
 * in AudioSource.signInFeatures and takes part in client telemetry. It sends its extras bundle
 * with each service request. The bundle starts empty and is always the same instance, so entries
 * put into it reach later requests.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class SignInClient extends ScopedClient {
   public final Bundle extras = new Bundle();

   public SignInClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
      super(context, looper, 212, settings, connectionCallbacks, failedListener);
   }

   @Override
   public final String getServiceDescriptor() {
      return "com.google.android.gms.auth.api.identity.internal.ISignInService";
   }

   @Override
   public final String getStartServiceAction() {
      return "com.google.android.gms.auth.api.identity.service.signin.START";
   }

   @Override
   public final boolean usesClientTelemetry() {
      return true;
   }

   @Override
   public final int getMinApkVersion() {
      return 17895000;
   }

   @Override
   public final IInterface createServiceInterface(IBinder binder) {
      // A null binder yields no interface.
      if(binder == null) {
         return null;
      } else {
         IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ISignInService");
         // A local interface of the proxy type is reused within the same process; otherwise a new
         // proxy wraps the binder for cross-process calls.
         SignInServiceProxy proxy = (local == null || !(local instanceof SignInServiceProxy) ? new SignInServiceProxy(binder, "com.google.android.gms.auth.api.identity.internal.ISignInService", 1) : (SignInServiceProxy)local);
         return (IInterface)proxy;
      }
   }

   @Override
   public final Feature[] getApiFeatures() {
      return AudioSource.signInFeatures;
   }

   @Override
   public final Bundle getGetServiceRequestExtraArgs() {
      return this.extras;
   }
}
