package app.core;

/** A numeric setting read with system properties (library leftover). */
public final class NumericConfig {
    public static int value;
}
