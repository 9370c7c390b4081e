package app.core;

import android.content.Context;

/**
 * The legacy Google sign-in client of the launcher; activeClient is set only while one is open
 * (Credential Manager sign-ins keep no client).
 */
public final class SignInManager {
    private static SignInManager instance;
    public Object activeClient;

    public static synchronized SignInManager getInstance(Context context) {
        if (instance == null) instance = new SignInManager();
        return instance;
    }
}
