package app.core;

/** Turns a provider's source into the value it stands for. */
public final class Conversions {
    private Conversions() {
    }

    /** A lazy source gives its value, a resolved one the value it holds; any other source is the value. */
    public static Object convert(Object source) {
        if (source instanceof LazyValue2) {
            source = ((LazyValue2) source).getValue();
        }
        return source instanceof ResolvedValue ? ((ResolvedValue) source).value : source;
    }
}
