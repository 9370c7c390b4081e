package app.core;

/** The digits of an encoding. */
public final class HexAlphabet {
    public final char[] chars;

    public HexAlphabet(char[] chars) {
        this.chars = chars;
    }
}
