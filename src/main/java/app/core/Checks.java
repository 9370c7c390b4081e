package app.core;

/** Kotlin's intrinsics under the other name the library code uses. */
public final class Checks extends KotlinChecks {
}
