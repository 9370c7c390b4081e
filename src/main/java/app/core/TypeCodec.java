/*
 * Pairs a class with the value codec used for it.
 */
package app.core;

public final class TypeCodec {
    public final ValueCodec codec;
    public final Class type;

    public TypeCodec(Class cls, ValueCodec valueCodec) {
        this.type = cls;
        this.codec = valueCodec;
    }
}
