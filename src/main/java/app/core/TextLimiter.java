package app.core;

/**
 * Caps text at a length (null stays null).
 */
public final class TextLimiter {
    private TextLimiter() {}

    public static String truncate(int max, String text) {
        if (text == null) return null;
        text = text.trim();
        return text.length() > max ? text.substring(0, max) : text;
    }
}
