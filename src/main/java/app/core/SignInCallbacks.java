package app.core;

/** Callbacks of the sign-in service: the answer to a sign-in request. */
public interface SignInCallbacks {
    void onSignInComplete(StatusResultParcel response);
}
