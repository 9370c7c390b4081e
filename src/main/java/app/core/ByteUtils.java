package app.core;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Shared byte constants and small checks. Abstract, so it is never instantiated.
 */
public abstract class ByteUtils {

    /** An empty {@code byte[]}. */
    public static final byte[] EMPTY_BYTES = {};


    public static final Charset UTF8 = Charset.forName("UTF-8");

    // Eager lookups; the results are not kept
    static {
        Charset.forName("US-ASCII");
        Charset.forName("ISO-8859-1");
        ByteBuffer.wrap(EMPTY_BYTES);
        CodedInput.create(EMPTY_BYTES, 0, 0, false);
    }


    /**
     * Same hash as {@link Long#hashCode(long)}.
     */
    public static int hashLong(long l) {
        // Folds the high 32 bits into the low. For example, 0x1_0000_0001L gives 0.
        return (int) (l ^ (l >>> 32));
    }//hashLong


    public static void requireNonNull(Object o,String errMsg)
    {
        if(o == null)
        {
            throw new NullPointerException(errMsg);
        }
    }//requireNonNull

}
