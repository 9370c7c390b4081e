package app.core;

/** Number parsing that gives null instead of throwing (Kotlin's toLongOrNull). */
public final class NumberParser {
    public static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
