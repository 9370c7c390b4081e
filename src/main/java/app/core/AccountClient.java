package app.core;

import java.util.Set;

/** A service client that signs in to an account: the scopes that account must grant. */
public interface AccountClient {
    Set getRequiredScopes();
}
