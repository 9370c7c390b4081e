/*
 * Base for Google Play services clients whose account and scopes come from ClientSettings. The
 * constructor wraps the connection and failure listeners in adapters and hands BaseGmsClient the
 * settings' real client package name. It then checks the required scopes before storing them. The
 * stored scopes count as required only while the client requires sign-in. bindService forwards the
 * accessor and the given scopes to getRemoteService.
 */
package app.core;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public abstract class ScopedClient extends BaseGmsClient implements ApiClient, AccountClient {
   public final ClientSettings clientSettings;
   public final Account account;
   public final Set scopes;

   public ScopedClient(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionCallbacks connectionListener, OnConnectionFailedListener failureListener) {
      super(context, looper, GmsClientSupervisor.getInstance(context), GoogleApiAvailabilityLight.getInstance(), serviceId, new CallbacksAdapter(CommonUtils.checkNotNull(connectionListener), 19), new FailureListenerAdapter(CommonUtils.checkNotNull(failureListener)), settings.getRealClientPackageName());
      this.clientSettings = settings;
      this.account = settings.getAccount();
      Set requested = settings.getRequiredScopes();
      Iterator iterator = requested.iterator();

      Scope scope;
      // Each scope from the iterator must also be reported by contains on the same set; the first
      // one that is not throws. An empty set goes straight to assignment.
      do {
         if(!iterator.hasNext()) {
            this.scopes = requested;
            return;
         }

         scope = (Scope)iterator.next();
      } while(requested.contains(scope));

      throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
   }

   @Override
   public final Set getRequiredScopes() {
      Set result;
      // Without sign-in, an empty set is returned whatever scopes were configured.
      if(this.requiresSignIn()) {
         result = this.scopes;
      } else {
         result = Collections.emptySet();
      }

      return result;
   }

   @Override
   public final Account getAccount() {
      return this.account;
   }

   @Override
   public final Set getScopes() {
      return this.scopes;
   }

   @Override
   public final void bindService(IAccountAccessor accessor, Set<Scope> scopes) {
      // The passed scopes are used here, not the stored ones.
      this.getRemoteService(accessor, scopes);
   }
}
