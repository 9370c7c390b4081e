/*
 * Runs the connected phase of a connection state machine for a ConnectionStateManager. Of the
 * lifecycle callbacks, only suspension and disconnection act, and both reset the manager's state.
 * The execute method records each call in the shared pending-call set and gives it the shared
 * release listener, then runs it against the client registered for its key. A remote failure marks
 * the call with status 8. A client that is not connected and has a recorded failure marks it with
 * status 17. A dead remote service posts a retry to the manager's handler.
 */
package app.core;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Set;

public final class ApiCallbackHandler implements ConnectionState {
   public final ConnectionStateManager owner;

   public ApiCallbackHandler(ConnectionStateManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onConnected(Bundle hint) {
   }

   @Override
   public final void begin() {
   }

   @Override
   public final void onConnectionFailed(ConnectionFailure failure, com.google.android.gms.common.api.d api, boolean optional) {
   }

   @Override
   public final void onConnectionSuspended(int cause) {
      // The state is reset before the cause reaches the manager's callbacks, so those callbacks
      // see the reset state.
      ConnectionStateManager manager = this.owner;
      manager.resetState();
      manager.callbacks.onConnectionSuspended(cause);
   }

   @Override
   public final void connect() {
   }

   @Override
   public final ServiceCallResult execute(ServiceCallResult call) {
      ConnectionStateManager manager = this.owner;

      ConnectionRetry retry;
      // The call joins the pending set before it runs, so it is tracked even when the run fails.
      CallbackPair pending = manager.clientImpl.pendingCalls;
      ((Set)pending.first).add(call);
      ReleaseListener listener = (ReleaseListener)pending.second;
      call.releaseListener.set(listener);

      ClientKey key = call.client;

      try {
         ApiClient client = (ApiClient)manager.clientImpl.clients.get(key);
         CommonUtils.checkNotNullMessage(client, "Appropriate Api was not requested.");
         // The client is used when it is connected, or when its key has no recorded failure;
         // otherwise the call fails at once without touching the client.
         if(client.isConnected() || !manager.failedConnections.containsKey(key)) {
            try {
               call.runClient(client);
            } catch (DeadObjectException e) {
               call.setFailure(new Status(8, e.getLocalizedMessage(), null, null));
               throw e;
            } catch (RemoteException e) {
               call.setFailure(new Status(8, e.getLocalizedMessage(), null, null));
               return call;
            }
        } else {
            call.setFailure(new Status(17, null, null, null));
        }

      return call;
     } catch (DeadObjectException e) {
		// The remote service died; hand the call back to the handler thread.
		retry = new ConnectionRetry(this, this);
		Handler handler = manager.handler;
		// Message code 1 carries the retry to the handler thread; the returned call has already
		// been marked failed with status 8.
		handler.sendMessage(handler.obtainMessage(1, retry));
		return call;
	}}

   @Override
   public final boolean disconnect() {
      ConnectionStateManager manager = this.owner;
      manager.clientImpl.getClass();
      // Disconnection always reports success once the state has been reset.
      manager.resetState();
      return true;
   }
}
