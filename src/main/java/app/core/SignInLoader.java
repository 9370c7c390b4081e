/*
 * Background loader that asks every client in its set to sign in. It then blocks for up to five
 * seconds until each client that started a sign-in reports back through onSignInComplete, which
 * releases one semaphore permit. The result is always null.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class SignInLoader extends AsyncTaskLoader implements SignInListener {

    public final Semaphore semaphore = new Semaphore(0);
    public final Set clients;

    public SignInLoader(Context context, Set clients) {
        super(context);
        this.clients = clients;
    }

    @Override
    public final void onSignInComplete() {
        semaphore.release();
    }

    @Override
    public final Object loadInBackground() {
        int count = 0;
        for (GoogleApiClient client : (Set<GoogleApiClient>) clients) {
            // Only clients whose maybeSignIn returned true will release a permit, so only those
            // are counted and waited for.
            if (client.maybeSignIn(this)) {
                count++;
            }
        }
        try {
            // Wait up to five seconds for the pending sign-in callbacks.
            semaphore.tryAcquire(count, 5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public final void onStartLoading() {
        // Permits left over from an earlier load are dropped so they cannot end the next wait
        // early.
        semaphore.drainPermits();
        forceLoad();
    }
}
