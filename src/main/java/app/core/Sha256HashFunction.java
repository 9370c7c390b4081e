/*
 * SHA-256 digest function that creates one MessageDigest at construction and records its output
 * length, a fixed display name and whether that digest can be cloned; toString returns the display
 * name.
 */
package app.core;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256HashFunction extends AbstractHashFunction implements Serializable {
    public final MessageDigest digest;
    public final int digestLength;
    public final String name;
    public final boolean cloneable;

    public Sha256HashFunction() {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
            this.digestLength = digest.getDigestLength();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on every Java platform, so a missing algorithm is
            // treated as impossible and raised as an AssertionError.
            throw new AssertionError(e);
        }
        this.name = "Hashing.sha256()";
        // Must run after digest is assigned, because cloneAvailable clones it; by that point
        // digestLength is 32 bytes for SHA-256.
        this.cloneable = cloneAvailable();
    }

    private boolean cloneAvailable() {
        try {
            // The clone is thrown away; only whether clone throws CloneNotSupportedException
            // matters.
            digest.clone();
            return true;
        } catch (CloneNotSupportedException e) {
            return false;
        }
    }

    @Override
    public final String toString() {
        return name;
    }
}
