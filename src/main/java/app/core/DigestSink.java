package app.core;

/** Takes the bytes that are hashed; {@link DigestWriter} feeds a MessageDigest. */
public interface DigestSink {
}
