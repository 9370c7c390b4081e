/*
 * Holds a static helper that merges two strings by alternating their characters, and uses it
 * during class initialization to build two static string constants. Instances keep only the
 * ForcedEventSender passed in.
 */
package app.core;

public final class InterleavedToken {
    public static final ReportJsonTransform logger = new ReportJsonTransform();
    public static final String primaryToken = interleave("hts/cahyiseot-agolai.o/1frlglgc/aclg", "");
    public static final String secondaryToken = interleave("", "");
    public static final IndexedFactory pairBuilder = new IndexedFactory(24);
    public final ForcedEventSender settings;

    public InterleavedToken(ForcedEventSender forcedEventSender, IndexedFactory factory) {
        this.settings = forcedEventSender;
    }

    // Merges two strings character by character; the first may be at most one longer
    public static String interleave(String str, String str2) {
        // length is how much longer str is than str2. For example, interleave("ace", "bd") gives
        // "abcde", while ("ab", "abc") and ("abc", "a") throw.
        int length = str.length() - str2.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(str.length() + str2.length());
        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
        }
        return sb.toString();
    }
}
