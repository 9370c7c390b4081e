package app.core;

/** The token that code must hold to read or make secret key material. */
public final class SecretKeyAccess {
    public static final SecretKeyAccess INSTANCE = new SecretKeyAccess();

    private SecretKeyAccess() {
    }
}
