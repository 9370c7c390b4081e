package app.core;

/** A hash function; {@link AbstractHashFunction} is its base. */
public interface DigestFunction {
}
