package app.core;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public abstract class ScopedClient extends BaseServiceClient implements ApiClient, AccountClient {
   public final ClientConfig clientSettings;
   public final Account account;
   public final Set scopes;

   public ScopedClient(Context context, Looper looper, int serviceId, ClientConfig settings, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
      super(context, looper, ServiceSupervisor.getInstance(context), AvailabilityChecker.INSTANCE, serviceId, new CallbacksAdapter(CommonUtils.checkNotNull(connectionListener), 19), new FailureListenerAdapter(CommonUtils.checkNotNull(failureListener)), (String)settings.packageName);
      this.clientSettings = settings;
      this.account = (Account)settings.account;
      Set requested = (Set)settings.scopes;
      Iterator iterator = requested.iterator();

      Scope scope;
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
}
