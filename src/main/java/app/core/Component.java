package app.core;

import java.security.GeneralSecurityException;
import java.security.Provider;

/** Makes a cryptographic engine for an algorithm; a null provider uses the default lookup. */
public interface Component {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
