package app.core;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/** Looks up a cryptographic engine by algorithm. */
public interface EngineLookup {
    Object getKey(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
