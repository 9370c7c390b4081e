package app.core;

import java.security.GeneralSecurityException;

/** Turns a key's serialized form back into a key (MultiTypeAdapter's key branch). */
public interface KeyParser {
    BlurEffect parseKey(KeySerialization serialization) throws GeneralSecurityException;
}
