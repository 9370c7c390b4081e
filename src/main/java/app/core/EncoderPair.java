package app.core;

/**
 * Two values made together (an encoder and its format; a key and its value).
 */
public final class EncoderPair {
    public final Object first;
    public final Object second;

    public EncoderPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
