package app.core;

/**
 * The server answered 403 "integrity_blocked": it refused this device.
 */
public final class IntegrityBlockedException extends AuthException {
    public IntegrityBlockedException() {
        super("Aparelho reprovado pela integridade");
    }
}
