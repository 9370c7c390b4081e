/*
 * Keeps one process-wide Credential Manager with a single-thread executor for Google sign-in.
 * getInstance is synchronized, so concurrent first calls build only one instance.
 */
package app.core;

import android.content.Context;

import androidx.credentials.CredentialManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google sign-in through Credential Manager: the manager and the executor its answers come on.
 */
public final class GoogleLoginManager {
    private static GoogleLoginManager instance;

    public final CredentialManager credentialManager;
    public final Executor executor;

    private GoogleLoginManager(Context context) {
        credentialManager = CredentialManager.create(context);
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized GoogleLoginManager getInstance(Context context) {
        // The application context is stored, so the singleton does not hold on to whatever context
        // the caller passed.
        if (instance == null) instance = new GoogleLoginManager(context.getApplicationContext());
        return instance;
    }
}
