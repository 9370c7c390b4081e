package app.core;

/** Marks a type that is usable on every platform the library supports. */
public @interface PlatformCompatible {
}
