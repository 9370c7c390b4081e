package app.core;

/** How an XChaCha20-Poly1305 key prefixes its ciphertexts. */
public enum KeyVariant {
    TINK,
    CRUNCHY,
    NO_PREFIX
}
