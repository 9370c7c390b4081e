package app.core;

/** String building helpers. */
public final class Strings {
    private Strings() {
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends {@code value} and then {@code suffix}, and gives the whole text. */
    public static String finishWithInt(StringBuilder builder, String suffix, int value) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** A builder holding {@code prefix}, {@code value} and {@code suffix}. */
    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
