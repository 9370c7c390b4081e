package app.core;

import com.google.android.gms.common.api.internal.SignInConnectionListener;

/** Told when a client's sign-in step is complete (Play services' sign-in connection listener). */
public interface SignInListener extends SignInConnectionListener {
    void onSignInComplete();

    @Override
    default void onComplete() {
        onSignInComplete();
    }
}
