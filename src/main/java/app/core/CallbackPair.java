package app.core;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

/**
 * Kind 21: Credential Manager's answer to the Google sign-in, handed to the main thread: a
 * credential to SwitchRunnable2 10, a failure to TaskRunner 9.
 */
public final class CallbackPair implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public final int kind;
    public final GoogleLoginManager manager;
    public final LoginCallback callback;

    public CallbackPair(int kind, GoogleLoginManager manager, LoginCallback callback) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        AuthManager.mainHandler.post(new SwitchRunnable2(manager, response, callback, 10));
    }

    @Override
    public void onError(GetCredentialException error) {
        AuthManager.mainHandler.post(new TaskRunner(9, error, callback));
    }
}
