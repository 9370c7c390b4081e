/*
 * Static helpers grouped together: precondition checks that throw IllegalArgumentException,
 * IllegalStateException or NullPointerException; ASCII case folding and hex conversion; JSON error
 * messages built around a shortened excerpt of the input; bounded numeric system properties; a
 * file move; and an HTTP redirect loop. The methods are mostly independent. truncateInput feeds
 * the JSON message builders, and readIntProperty delegates to readLongProperty. The mutable static
 * sharedOptions is shared by every caller.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public abstract class CommonUtils {

    /**
     * Shared zero-length array, so callers can return an empty result without allocating one.
     */
    public static final String[] emptyStrings = new String[0];
    public static final JsonKey idKey = new JsonKey("id");
    public static final ParseOptions defaultOptions = new ParseOptions(null, null, null, 16);
    public static final JsonKey typeKey = new JsonKey("type");
    /**
     * Mutable and not assigned in this class, so it stays null until some caller sets it.
     */
    public static ParseOptions sharedOptions;

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentMessage(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Checks only the first count slots. A count larger than the array throws
     * ArrayIndexOutOfBoundsException before any null is found. The message is built from the first
     * null index.
     */
    public static void checkNoNullElements(int count, Object[] elements) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == null) {
                throw new NullPointerException(StringFormat.appendInt(i, "at index "));
            }
        }
    }

    /**
     * Sums the element hashes with wrapping int overflow, and a null element adds 0. The sum does
     * not depend on order; for example, hashes 3 and 5 give 8 in either order.
     */
    public static int hashCollection(HashableCollection collection) {
        Iterator iterator = collection.iterator();
        int hash = 0;
        while (iterator.hasNext()) {
            Object key = iterator.next();
            hash = hash + (key != null ? key.hashCode() : 0);
        }
        return hash;
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateMessage(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static boolean isAtLeastOne(int i) {
        return i >= 1;
    }

    /**
     * Compares the calling thread's looper with the handler's. A thread with no looper is reported
     * as "null current looper" in the message.
     */
    public static void checkHandlerThread(Handler handler) {
        Looper currentLooper = Looper.myLooper();
        if (currentLooper != handler.getLooper()) {
            String threadName = currentLooper != null ? currentLooper.getThread().getName() : "null current looper";
            throw new IllegalStateException(StringFormat.concat("Must be called on ",
                    handler.getLooper().getThread().getName(), " thread, but got ", threadName, "."));
        }
    }

    public static void checkNotEmpty(String value) {
        boolean empty;
        // TextUtils.isEmpty is true for both null and zero length, so either one is rejected.
        if (TextUtils.isEmpty(value)) {
            empty = true;
        } else {
            empty = false;
        }

        if (empty) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    public static void checkNotEmptyMessage(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws only when the caller is on the main looper's thread. A background thread with no
     * looper passes.
     */
    public static void checkNotMainThread(String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException("null reference");
        }
        return obj;
    }

    public static <T> T checkNotNullMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Each pair of characters becomes one byte, high digit first. Character.digit accepts both
     * cases. Example: "1aF0" gives 0x1a (26) and 0xf0, which is stored as -16. An empty string
     * yields an empty array, and an odd length is rejected before anything is allocated.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Expected a string of even length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt((i * 2) + 1), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("input is not hexadecimal");
            }
            // high*16+low is at most 255, and the cast wraps values of 128 and above into negative
            // bytes.
            bytes[i] = (byte) ((high * 16) + low);
        }
        return bytes;
    }

    public static boolean isAtLeastTwo(int i) {
        return i >= 2;
    }

    /**
     * Produces two lowercase hex characters per byte and is the inverse of hexToBytes. Example:
     * byte -16 becomes 240 after masking, and 240/16=15 and 240%16=0 give "f0".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int unsigned = b & 0xFF;
            sb.append("0123456789abcdef".charAt(unsigned / 16));
            sb.append("0123456789abcdef".charAt(unsigned % 16));
        }
        return sb.toString();
    }

    /**
     * str1 must be non-null because its length is read before any other check. Identical
     * references and equal-length strings are compared character by character. Only ASCII letters
     * may differ in case.
     */
    public static boolean equalsIgnoreCaseAscii(String str1, String str2) {
        int length = str1.length();
        if (str1 == str2) {
            return true;
        }
        if (length != str2.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c1 = str1.charAt(i);
            char c2 = str2.charAt(i);
            if (c1 != c2) {
                // OR-ing with 0x20 maps 'A'..'Z' onto 'a'..'z'. Subtracting 'a' as an unsigned
                // char turns anything below 'a' into a huge value, so "< 26" holds only for
                // letters. Example: 'A' gives 0 and 'a' gives 0, so they match. '@' gives
                // 0x60-0x61, which wraps to 65535, so '@' and '`' do not match.
                char c1Lower = (char) ((c1 | ' ') - 'a');
                if (c1Lower >= 26 || c1Lower != (char) ((c2 | ' ') - 'a')) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inputs shorter than 200 characters come back unchanged. Index -1 keeps only the last 60
     * characters behind ".....". Any other index keeps about 30 characters on each side, with
     * "....." marking each side that was cut. Example: length 500 and index 100 give "....." +
     * chars 70..129 + ".....".
     */
    public static final CharSequence truncateInput(CharSequence charSequence, int index) {
        KotlinChecks.checkNotNullParameter(charSequence, "<this>");
        int length = charSequence.length();
        int maxLength = 200;
        if (length < maxLength) {
            return charSequence;
        }
        String dots = ".....";
        if (index == -1) {
            int start = charSequence.length() - 60;
            return start <= 0 ? charSequence : dots.concat(charSequence.subSequence(start, charSequence.length()).toString());
        }
        int from = index - 30;
        int to = index + 30;
        String prefix = from <= 0 ? "" : dots;
        String suffix = to >= charSequence.length() ? "" : dots;
        StringBuilder initialSb = PathUtils.newBuilder(prefix);
        // The window is clamped to the string so subSequence never gets an out-of-range bound near
        // either end.
        int safeFrom = from < 0 ? 0 : from;
        int length1 = charSequence.length();
        int safeTo = to > length1 ? length1 : to;
        CharSequence sequence = charSequence.subSequence(safeFrom, safeTo);
        String midPart = sequence.toString();
        initialSb.append(midPart);
        initialSb.append(suffix);
        return initialSb.toString();
    }

    public static final MessageException unexpectedSpecialFloatException(String output, Number number) {
        KotlinChecks.checkNotNullParameter(output, "output");
        return new MessageException("Unex" +
                "pected special floating-point value " + number + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " + truncateInput(output, -1));
    }

    /**
     * The message always carries an input excerpt centred on index. A non-negative index also puts
     * "Unexpected JSON token at offset N: " in front, so index 5 reads "...at offset 5: ...". A
     * negative index leaves out the offset.
     */
    public static final MessageException jsonException(String message, CharSequence charSequence, int index) {
        KotlinChecks.checkNotNullParameter(message, "message");
        KotlinChecks.checkNotNullParameter(charSequence, "input");
        String current = message + "\nJSON input: " + truncateInput(charSequence, index);
        KotlinChecks.checkNotNullParameter(current, "message");
        if (index >= 0) {
            current = "Unexpected JSON token at offset " + index + ": " + current;
        }
        KotlinChecks.checkNotNullParameter(current, "message");
        return new MessageException(current, 0);
    }

    public static final Object unwrapValue(Object obj) {
        // A Fault is replaced by AudioSource.wrapFailure of its cause. Any other value, including
        // null, is returned as is.
        return obj instanceof Fault ? AudioSource.wrapFailure(((Fault) obj).cause) : obj;
    }

    public static final MessageException invalidMapKeyException(TypeDescriptor typeDescriptor) {
        return new MessageException(
                "Value of type '" + typeDescriptor.getName() + "' can't be used in JSON as a key in the map. It should have either primitive or enum kind, but its kind is '" + typeDescriptor.getKind() + "'.\nUse 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays.");
    }

    public static final void throwUnexpectedSpecialFloat(JsonEncoder jsonEncoder, Number number) {
        JsonEncoder.failWithDefaults(
                jsonEncoder,
                "Unexpected special floating-point value " + number + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification",
                0,
                "It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'",
                2
        );
        throw null;
    }

    public static final void throwTrailingComma(JsonEncoder jsonEncoder, String entity) {
        KotlinChecks.checkNotNullParameter(entity, "entity");
        String concat = "Trailing comma before the end of JSON ".concat(entity);
        // Reports the offset one before the encoder's current position.
        jsonEncoder.fail(
                jsonEncoder.position - 1,
                concat,
                "T" +
                        "railing commas are non-complaint JSON and not allowed by default. Use 'allowTrailingCommas = true' in 'Json {}' builder to support them."
        );
        throw null;
    }

    public static final ByteChunk buildByteArray(ByteWriter2 byteWriter2, byte[] bytes) {
        // The writer must have filled exactly up to its limit. Any remaining space means a short
        // write and is rejected before the bytes are wrapped.
        if (byteWriter2.limit - byteWriter2.position != 0) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
        return new ByteChunk(bytes);
    }

    /**
     * The first pass only looks for an uppercase ASCII letter, so strings without one come back as
     * the same instance with no copy. XOR with 0x20 flips the case bit only for 'A'..'Z'.
     * Non-ASCII characters are left alone. Example: "AbC" becomes "abc".
     */
    public static String toLowerCaseAscii(String str) {
        boolean hasUpper = false;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                hasUpper = true;
                break;
            }
        }

        if (!hasUpper) {
            return str;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c >= 'A' && c <= 'Z') {
                chars[i] = (char) (c ^ 0x20);
            }
        }

        return String.valueOf(chars);
    }

    /**
     * Mirror of toLowerCaseAscii. It returns the same instance when there are no 'a'..'z' letters
     * and otherwise flips only those letters, so "aB1" becomes "AB1".
     */
    public static String toUpperCaseAscii(String str) {
        boolean hasLower = false;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c >= 'a' && c <= 'z') {
                hasLower = true;
                break;
            }
        }

        if (!hasLower) {
            return str;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c >= 'a' && c <= 'z') {
                chars[i] = (char) (c ^ 0x20);
            }
        }

        return String.valueOf(chars);
    }

    public static boolean hasInputType(EditText editText) {
        // An input type of 0 is InputType.TYPE_NULL, so this is false only for fields with no
        // input type.
        return editText.getInputType() != 0;
    }

    public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
        KotlinChecks.checkNotNullParameter(inputStream, "<this>");
        // The initial capacity is at least 8192 bytes, or the stream's own available() estimate if
        // that is larger. The loop ends only when read returns -1. The stream is not closed here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        byte[] buf = new byte[8192];
        while (true) {
            int bytesRead = inputStream.read(buf);
            if (bytesRead < 0) return byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.write(buf, 0, bytesRead);
        }
    }

    public static ResultHolder createResult(ServerConfig serverConfig) {
        ResultHolder holder = new ResultHolder();
        // The holder is passed to the factory in two argument positions, and it receives its
        // delegate only after the factory returns.
        holder.delegate = ResponseFactory.create(holder, holder, serverConfig);
        return holder;
    }

    /**
     * A SecurityException while reading the property counts as an absent property, which returns
     * defValue. A number outside minValue..maxValue, or text that does not parse, throws
     * IllegalStateException. Example: with range 1..100, "250" throws the range error, "abc"
     * throws the unrecognized-value error, and no property returns defValue.
     */
    public static final long readLongProperty(long defValue, long minValue, long maxValue, String name) {
        int i = NumericConfig.value;
        String property = null;
        try {
            property = System.getProperty(name);
        } catch (SecurityException ignored) {}
        Long parsed = property != null ? NumberParser.toLongOrNull(property) : null;
        if (parsed != null) {
            parsed = Long.valueOf(parsed.longValue());
            if (!(minValue <= parsed && parsed <= maxValue)) {
                throw new IllegalStateException(("System property '" + name + "' should be in range " + minValue + ".." + maxValue + ", but is '" + parsed + "'").toString());
            }
            defValue = parsed;
        } else if (property != null) {
            throw new IllegalStateException(("System property '" + name + "' has unrecognized value '" + property + "'").toString());
        }
        return defValue;
    }

    public static int readIntProperty(String name, int defValue, int minValue, int maxValue, int mask) {
        // Mask bit 4 replaces the minimum with 1 and bit 8 replaces the maximum with
        // Integer.MAX_VALUE. Example: mask 12 allows 1..Integer.MAX_VALUE whatever limits were
        // passed.
        return (int) readLongProperty(defValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue, name);
    }

    /**
     * Replaces target by renaming source onto it. The finally block deletes a leftover source
     * only when the target exists.
     */
    public static void moveFile(String source, String target) throws IOException {
        File file = new File(source);
        try {
            File file2 = new File(target);
            // An existing target is removed first. If that deletion fails, the method stops before
            // renaming.
            if (file2.exists() && !file2.delete()) {
                throw new IOException("Deletion Failed");
            }
            if (!file.renameTo(file2)) {
                throw new IOException("Rename Failed");
            }
        } finally {
            if (file.exists() && new File(target).exists()) {
                file.delete();
            }
        }
    }

    /**
     * Follows responses with code 300, 301, 302, 303, 307 or 308 by rewriting request.url to the
     * Location header and connecting a fresh HttpConnection from the factory. The caller's request
     * object ends up holding the last URL. A non-redirect code returns that response.
     */
    public static HttpResponse followRedirects(HttpResponse response, HttpRequest request) throws IOException, IllegalAccessException {
        HttpConnection httpResponse;
        int responseCode = response.getResponseCode();
        String location = response.getHeader("Location");
        int redirectCount = 0;
        while (true) {
            if (responseCode != 301 && responseCode != 302 && responseCode != 303 && responseCode != 300 && responseCode != 307 && responseCode != 308) {
                return response;
            }
            if (location == null) {
                // A redirect without a Location header cannot be followed, so it throws instead of
                // looping.
                throw new IllegalAccessException("Location is null");
            }
            request.url = location;
            response = HttpClientFactory.INSTANCE.newResponse();
            httpResponse = (HttpConnection) response;
            httpResponse.connect(request);
            responseCode = httpResponse.getResponseCode();
            // After the first hop the Location is read from the underlying connection rather than
            // through getHeader.
            location = httpResponse.connection.getHeaderField("Location");
            redirectCount++;
            // The count is checked after each new connection, so reaching 10 followed hops throws.
            if (redirectCount >= 10) {
                throw new IllegalAccessException("Max redirection done");
            }
        }
    }
}
